/*
 * Shows the reminder settings: a 3G warning checkbox for accounts that are not Google Play
 * accounts, and a reminder time chosen from R.array.reminder_array through a radio dialog. Each
 * change is written straight to a ReminderSettings controller created per view. Changing the time
 * prunes stored reminders through ReminderManager, or cancels them all when reminders are off. A
 * nonzero count returned by dropStale is posted to a Handler that shows a dialog configured in the
 * manifest.
 */
package ru.brivarix.ott.fragments.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.controller.ReminderSettings;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;
import ru.brivarix.ott.widget.RadioChoiceDialog;

public class ReminderSettingsFragment extends Fragment {

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler;
	ReminderSettings controller; 
	
	public ReminderSettingsFragment() {
		final ReminderSettingsFragment self = this;
		// shows how many reminders could not be updated; the count comes in msg.what
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				FragmentActivity activity = self.getActivity();
				DataManifest2.Error error = AppUtils.findError(ErrorType.NOT_ALL_REMINDERS_UPDATED);
				if (error != null) {
					// With a count of 3, the placeholder in the manifest text becomes "3"; if the
					// manifest has no such error, nothing is shown.
					String body = error.body.replace(
							"#NumberOfPosibleRemoveNotifications", 
							String.valueOf(msg.what));
					new CustomDialogBuilder(activity)
							.setTitle(error.header)
							.setMessage(body)
							.setOkButton(R.string.btn_ok)
							.show();					
				}
				return true;
			}
		});
		
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reminder_settings_layout, container,false);
		
		Fragment target = getParentFragment(); 
		if (target instanceof BaseTabFragment) {
			((BaseTabFragment)target).getActionBar().setTitle(R.string.reminder_settings);
		}
		
		// Built before any of the listeners below, all of which read and write through it.
		controller = new ReminderSettings(getActivity());
		
		LinearLayout dialog_3g = view.findViewById(R.id.layout_3g_dialog);
		View dividerView = view.findViewById(R.id.line1);
		
		// The 3G dialog option and its divider are shown only when AccountHelper.isGooglePlayAccount is false.
		if(!AccountHelper.isGooglePlayAccount(getActivity())){
			dialog_3g.setVisibility(LinearLayout.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			CheckBox show_dialog = dialog_3g.findViewById(R.id.check_box_3g_dialog_show);
			show_dialog.setChecked(controller.shouldShow3gDialog());
			show_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					controller.set3gDialogShown(isChecked);
				}
			});
		} else {
			dialog_3g.setVisibility(LinearLayout.GONE);
			dividerView.setVisibility(View.GONE);
		}
		
		
		final String[] items = getResources().getStringArray(R.array.reminder_array);
		LinearLayout layout_reminder = view.findViewById(R.id.layout_tv_reminder);
		layout_reminder.setClickable(true);
		final TextView reminder_type = layout_reminder.findViewById(R.id.text_remind_type);
		// The stored reminder time is used as an array index, so it must stay within the bounds of
		// reminder_array.
		reminder_type.setText(items[controller.getReminderTime()]);
		layout_reminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog opens with the currently stored time preselected.
				RadioChoiceDialog dialog = new RadioChoiceDialog(getActivity(), getResources().getStringArray(R.array.reminder_array), controller.getReminderTime());
				dialog
				.setTitle(R.string.remind)
				.setOkButton(R.string.btn_ok)
				.setCancelButton(R.string.btn_cancel)
				.setSelectionListener(new RadioChoiceDialog.SelectionListener() {
					
					@Override
					public void onSelected(int selected) {
						FragmentActivity ctx = getActivity();
						// The label is refreshed from the controller after saving, not from the
						// raw selection.
						controller.setReminderTime(selected);
						reminder_type.setText(items[controller.getReminderTime()]);
						if (ReminderSettings.isReminderEnabled(ctx)) {
							// dropStale runs against the newly saved time and returns a count;
							// only a positive count is sent on, carried in the message's what
							// field.
							int counter = new ReminderManager(ctx).dropStale(controller.getReminderTime());
							if (counter > 0) {
								// sendToTarget queues the message, so the dialog appears after
								// this selection callback returns.
								handler.obtainMessage(counter).sendToTarget();
							}
						} else {
							new ReminderManager(ctx).cancelAll();
						}
						
					}
				});
				dialog.show();
			}
		});
		
		return view;
	}

}
