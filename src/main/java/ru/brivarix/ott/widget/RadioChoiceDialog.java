/*
 * Shows a themed AlertDialog with a RadioGroup that holds one radio button per item string, with
 * the button at the given index pre-checked. Cancel only dismisses. OK dismisses and then reports
 * the checked button's position among the group's children to the SelectionListener. The dialog is
 * created on the first show() and reused afterwards, and the setters change the inflated views
 * directly.
 */
package ru.brivarix.ott.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;

/**
 * Dialog with list of radio buttons
 */
public final class RadioChoiceDialog {

	private Context context;
	private TextView title;
	private AlertDialog.Builder builder;
	private Button cancelButton;
	private Button okButton;
	private View separator;
	private View titleSeparator;
	/**
	 * Null until the first show(); both button handlers check it before dismissing.
	 */
	Dialog dialog;
	/**
	 * Applied as cancel-on-touch-outside when the dialog is created; nothing here changes it.
	 */
	private boolean cancelable = true;
	private SelectionListener selectionListener = null;
	RadioGroup radioGroup;
	/**
	 * Used only to build the buttons. The listener receives positions in this array, not view ids.
	 */
	private String[] items;
	private int selectedIndex;

	public interface SelectionListener {
		void onSelected(int selected);
	}

	public RadioChoiceDialog(Context context, String[] items, int selected) {
		this.context = context;
		this.items = items;
		// An index outside 0 to items.length - 1, such as -1, leaves every button unchecked.
		this.selectedIndex = selected;
		buildDialog(true);
	}


	private void buildDialog(boolean showCancel) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Black));
		} else {
			builder = new AlertDialog.Builder(context, R.style.RecordDialog);
		}

		int layout = R.layout.custom_radio_group_dialog;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layout, null);
		builder.setView(v);

		title = (TextView) v.findViewById(R.id.title);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel);
		okButton = (Button) v.findViewById(R.id.btn_ok);
		titleSeparator = v.findViewById(R.id.title_separator);
		separator = v.findViewById(R.id.separator);
		radioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
		//add buttons
		Resources r = context.getResources();
		// The converted 10 dp value is reused as the margin on every side and as the left padding
		// of each button.
		int px = AppUtils.dpToPx(r.getDisplayMetrics(), 10);
		// A single LayoutParams object is shared by all buttons, so they all get identical
		// margins.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(px, px, px, px);

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			RadioButton rb  = new RadioButton(context);
			rb.setText(item);
			// The ok handler maps the checked id back to a position with indexOfChild.
			rb.setId(View.generateViewId());
			rb.setLayoutParams(params);
			rb.setPadding(px, 0, 0, 0);
			// Checked before addView, so the RadioGroup records it as its checked button when the
			// button is added.
			if (i == selectedIndex) {
				rb.setChecked(true);
			}
			radioGroup.addView(rb);
		}



		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		});
		cancelButton.setBackgroundResource(R.drawable.list_menu_bg);

		okButton.setBackgroundResource(R.drawable.list_menu_bg);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog != null) {
					dialog.dismiss();
				}
				if (selectionListener != null) {
					// With nothing checked the id is -1, findViewById returns null and
					// indexOfChild gives -1, so the listener receives -1. With three items and the
					// second checked, it receives 1.
					int checkedId = radioGroup.getCheckedRadioButtonId();
					View rb = radioGroup.findViewById(checkedId);
					int checkedIndex = radioGroup.indexOfChild(rb);
					selectionListener.onSelected(checkedIndex);
				}
			}
		});

		// The back key cancels the dialog without calling the selection listener.
		builder.setCancelable(true);
	}

	public Dialog show() {
		// Later calls return the same dialog without showing it again.
		if (dialog == null) {
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(cancelable);

			dialog.show();
		}

		return dialog;
	}



	public RadioChoiceDialog setTitle(int res) {
		String titleText = context.getString(res);

		if (titleText == null) {
			titleSeparator.setVisibility(View.GONE);
		} else {
			titleSeparator.setVisibility(View.VISIBLE);
			title.setText(titleText);
		}

		return this;
	}

	public RadioChoiceDialog setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
		return this;
	}

	public RadioChoiceDialog setCancelButton(int res) {
		String text = context.getString(res);

		// Null or empty text hides the cancel button together with its separator.
		if (text == null || text.isEmpty()) {
			cancelButton.setText("");
			cancelButton.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		} else {
			cancelButton.setText(text);
			cancelButton.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public RadioChoiceDialog setOkButton(int res) {
		String buttonText = context.getString(res);
		okButton.setText(buttonText);
		return this;
	}
}
