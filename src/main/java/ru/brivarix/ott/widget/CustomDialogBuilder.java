/*
 * Builds an AlertDialog around an inflated custom layout that has a title bar, a message area and
 * two or three buttons. It keeps references to the inflated views, so the chained setters change
 * those views directly. The constructors choose the layout and wire each button to dismiss the
 * dialog and then call the listener stored for it, so a listener can be set or replaced at any
 * time before a click. show() creates and shows the dialog once. Settings held only by the
 * AlertDialog.Builder, or by cancelOnTouchOutside, count only if they are made before that first
 * call.
 */
package ru.brivarix.ott.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.brivarix.ott.R;

public final class CustomDialogBuilder {

	private Context context;
	private TextView title;
	private AlertDialog.Builder builder;
	private Button cancelButton;
	private Button okButton;
	private Button middleButton;
	private TextView message;
	private ScrollView messageScroll;
	private View separator;
	private View titleLayout;
	private View titleSeparator;
	private ImageView logo;
	private View.OnClickListener cancelListener;
	/**
	 * Null until the first show(). It is also the flag that keeps show() from creating a second
	 * dialog.
	 */
	Dialog dialog;
	/**
	 * Read only when show() creates the dialog, so later changes do not reach a dialog that is
	 * already shown.
	 */
	private boolean cancelOnTouchOutside = true;
	private View.OnClickListener okListener = null;
	private View.OnClickListener middleListener = null;
	/**
	 * Must be set before inflateViews runs, because it picks the layout and decides whether the
	 * middle button is looked up.
	 */
	private boolean threeButtons;

	public CustomDialogBuilder(Context context) {
		// Delegates with the cancel button wired and visible. threeButtons stays false, so the
		// two-button layout is used.
		this(context, true);
	}

	public CustomDialogBuilder(Context context, boolean showCancel) {
		this.context = context;
		inflateViews(showCancel);
	}

	/**
	 * showOk is not used; showMiddle alone picks the three-button layout, and the cancel button is
	 * always wired.
	 */
	public CustomDialogBuilder(Context context, boolean showOk, boolean showMiddle) {
		this.context = context;
		// Assigned before inflateViews because that method reads it to choose the layout.
		threeButtons = showMiddle;

		inflateViews(true);
	}

	/**
	 * Builds and immediately shows a dialog titled with the info string. With a null listener the
	 * OK button only dismisses it.
	 */
	public static void showInfoDialog(Context ctx, int msg, View.OnClickListener listener) {
		CustomDialogBuilder builder = new CustomDialogBuilder(ctx);


		builder.setTitle(R.string.info_title).setMessage(msg)
				.setOkButton(R.string.timeline_btn_ok);
		if (listener != null) {
			builder.setOkListener(listener);
		}
		builder.show();
	}

	private void inflateViews(boolean showCancel) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Black));
		} else {
			builder = new AlertDialog.Builder(context, R.style.RecordDialog);
		}
		int layout;
		if (!threeButtons) {
			layout = R.layout.custom_dialog;
		} else {
			layout = R.layout.custom_dialog_three_buttons;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layout, null);
		builder.setView(v);

		logo = (ImageView) v.findViewById(R.id.logo);
		title = (TextView) v.findViewById(R.id.title);
		message = (TextView) v.findViewById(R.id.message);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel);
		okButton = (Button) v.findViewById(R.id.btn_ok);
		messageScroll = (ScrollView) v.findViewById(R.id.custom_msg_scroll);
		titleLayout = v.findViewById(R.id.title_layout);
		titleSeparator = v.findViewById(R.id.title_separator);
		separator = v.findViewById(R.id.separator);
		// middleButton is only looked up here, so it stays null in the two-button layout and
		// setMiddleButton must only be used after the three-button constructor.
		if (threeButtons) {
			middleButton = (Button) v.findViewById(R.id.btn_middle);
			middleButton.setBackgroundResource(R.drawable.list_menu_bg);
			middleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every button handler dismisses first and then calls its listener, so a
					// listener that opens another dialog does so after this one is gone.
					if (dialog != null) {
						dialog.dismiss();
					}
					if (middleListener != null) {
						middleListener.onClick(v);
					}
				}
			});
		}

		if (showCancel) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (cancelListener != null) {
						cancelListener.onClick(v);
					}
				}
			});
			cancelButton.setBackgroundResource(R.drawable.list_menu_bg);
		} else {
			// When cancel is hidden, its separator is hidden too, so no divider is left beside the
			// missing button.
			cancelButton.setVisibility(View.GONE);
			// Looks up the same view that the separator field already holds.
			View separator = v.findViewById(R.id.separator);
			separator.setVisibility(View.GONE);
		}

		okButton.setBackgroundResource(R.drawable.list_menu_bg);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		// Back-key cancel is on by default. setCancelable overrides it, but only before the first
		// show().
		builder.setCancelable(true);
	}

	public final Dialog show() {
		// A second call returns the existing dialog without showing it again, even if it was
		// dismissed.
		if (dialog == null) {
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

			dialog.show();
		}

		return dialog;
	}

	public final CustomDialogBuilder setLogo(int resId) {
		logo.setImageResource(resId);
		return this;
	}

	public final CustomDialogBuilder setTitle(int res) {
		return setTitle(context.getString(res));
	}

	public final CustomDialogBuilder setTitle(String text) {

		// A null title removes the whole title bar and its separator, not just the text.
		if (text == null) {
			titleLayout.setVisibility(View.GONE);
			titleSeparator.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			titleSeparator.setVisibility(View.VISIBLE);
			title.setText(text);
		}

		return this;
	}

	public final CustomDialogBuilder setLogoVisible(boolean visible) {
		if (visible) {
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.GONE);
		}
		return this;
	}

	public final CustomDialogBuilder setMessage(int res) {
		return setMessage(context.getString(res));
	}

	public final CustomDialogBuilder setMessage(String text) {
		message.setText(text);
		return this;
	}

	public final CustomDialogBuilder setCancelButton(int res) {
		return setCancelButton(context.getString(res));
	}

	public final CustomDialogBuilder setCancelButton(String text) {

		// Null and empty text are treated alike: the button and the separator beside it are
		// hidden.
		if (text == null || text.isEmpty()) {
			cancelButton.setText("");
			cancelButton.setVisibility(View.GONE);
			if (separator != null)
				separator.setVisibility(View.GONE);
		} else {
			cancelButton.setText(text);
			cancelButton.setVisibility(View.VISIBLE);
			if (separator != null)
				separator.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public final CustomDialogBuilder setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public final CustomDialogBuilder setOkListener(View.OnClickListener listener) {
		this.okListener = listener;
		return this;
	}

	public final CustomDialogBuilder setMiddleListener(View.OnClickListener listener) {
		this.middleListener = listener;
		return this;
	}

	public final CustomDialogBuilder setOkButton(int res) {
		String buttonText = context.getString(res);
		okButton.setText(buttonText);
		return this;
	}

	public final CustomDialogBuilder setMiddleButton(int res) {
		String buttonText = context.getString(res);
		middleButton.setText(buttonText);
		return this;
	}

	public final CustomDialogBuilder setContent(View v) {
		// Clears whatever the scroll view held before adding v, so repeated calls replace the
		// content instead of stacking it.
		messageScroll.removeAllViews();
		messageScroll.addView(v);
		return this;
	}

	public final CustomDialogBuilder setCancelable(boolean cancelable) {
		// Only affects a dialog created by a later first show().
		builder.setCancelable(cancelable);
		return this;
	}

	public final CustomDialogBuilder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {

		// Takes effect only if called before the first show().
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		return this;
	}

	public final CustomDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// The builder hands this to the dialog it creates, so it must be set before show(). It
		// runs on back-key or outside-touch cancels, not on the button handlers, which dismiss.
		builder.setOnCancelListener(listener);
		return this;
	}

	public final CustomDialogBuilder setButtonTextSize(float size) {
		// The middle button keeps its own text size.
		okButton.setTextSize(size);
		cancelButton.setTextSize(size);
		return this;
	}

}
