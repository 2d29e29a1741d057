/*
 * Handles a reminder broadcast. It loads the reminder by id from the database and acts only when
 * the reminder's user login equals the current login key. With no foreground activity callback it
 * posts a notification that opens MainActivity if one exists, or SplashActivity if not. Otherwise
 * it shows a dialog over that activity with the station, the start time as HH:mm, and the title.
 */
package ru.brivarix.ott.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.database.DatabaseProvider;
import ru.brivarix.ott.model.PlaybackInfo;
import ru.brivarix.ott.ui.LifecycleActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.SplashActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class ReminderReceiver extends BroadcastReceiver 
{
	public final static String REMINDER_EXTRA = "reminder_extra";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A missing extra gives id 0, which is passed on to the lookup as it is.
		int playbackId = intent.getIntExtra(REMINDER_EXTRA, 0);
		
		PlaybackInfo info = AccountHelper.getReminder(DatabaseProvider.getDatabase(context), playbackId);
		
		String currentToken = ReminderManager.getLoginKey(context);
		
		// A reminder that is missing or belongs to another login is ignored without any output.
		if (info != null && info.getUserLogin().equals(currentToken)) 
		{
            LifecycleActivity app = BeelineApplication.getActivityCallback();
            
            if (app == null) 
            {
                if (BeelineApplication.hasMainActivity()) 
                {
                    ProgramNotifier.showProgramNotification(context, info, MainActivity.class);
                } else 
                {
                    ProgramNotifier.showProgramNotification(context, info, SplashActivity.class);
                }
                
            } else 
            {
                // The template receives the station name, the start time formatted as HH:mm, and
                // the program title, in that order.
                final String date = String.format(app.getString(R.string.program_start_in_dialog), 
                										info.getStationName(), 
                										org.joda.time.format.DateTimeFormat.forPattern("HH:mm").print(info.getStartTime()), 
                										info.getTitle());
                
                new CustomDialogBuilder(app)
	                    .setTitle(R.string.app_name)
	                    .setMessage(date)
	                    .setOkButton(R.string.btn_ok)
	                    .show();
           }
       }
	}
}
