/*
 * Stores program reminders per login key in the SQLite database and mirrors them as AlarmManager
 * broadcasts that carry the reminder id. The constructor opens the database, picks the login key
 * and caches a map of reminders used by isScheduled. addProgram, cancelAll and removeProgram
 * reload that map after changing rows. The lead time before a program starts comes from a reminder
 * time code, mapped to zero, 15, 30 or 60 minutes. dropStale recomputes alarm times for a given
 * code, deletes reminders whose alarm has passed and reschedules the rest.
 */
package ru.brivarix.ott.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import ru.brivarix.ott.database.DatabaseProvider;
import ru.brivarix.ott.model.PlaybackInfo;
import ru.brivarix.ott.net.data.DataShedule;

public final class ReminderManager
{
    private Context context;
    private SQLiteDatabase database;
    private String loginKey;
    private Map<Integer, PlaybackInfo> reminders;

    public ReminderManager(Context context)
    {
        this.context = context;
        database = DatabaseProvider.getDatabase(context);
        loginKey = getLoginKey(context);
        reloadReminders();
    }

    /**
     * Google Play accounts all use one fixed key, so their reminders share rows, while other
     * accounts are keyed by their login.
     */
    public static String getLoginKey(Context context)
    {
        if (com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(context))
        {
            return "google_play_login";
        } else
        {
            return com.arellomobile.mvp.AccountHelper.getLogin();
        }
    }

    /**
     * All updates run in one transaction; if any update throws, setTransactionSuccessful is
     * skipped and endTransaction in finally rolls every update back.
     */
    private void saveReminders(List<PlaybackInfo> list)
    {
        database.beginTransaction();
        try {
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            PlaybackInfo playbackinfo = (PlaybackInfo)iterator.next();
            com.arellomobile.mvp.AccountHelper.updateReminder(database, playbackinfo);
        }
        database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * True while the alarm moment is still ahead; with code 2 and a start 20 minutes away, the
     * alarm is 20 - 15 = 5 minutes in the future, so it returns true.
     */
    public static boolean isDue(Context context, long millis)
    {
        return millis - getReminderOffset(context) > DateTime.now().getMillis();
    }

    public static List<PlaybackInfo> loadReminders(Context context)
    {
        return com.arellomobile.mvp.AccountHelper.getReminders(DatabaseProvider.getDatabase(context), getLoginKey(context));
    }

    /**
     * Reusing the same request code with FLAG_CANCEL_CURRENT replaces any earlier pending alarm
     * for this id; for example, id 5 gives request code 0x3d05. RTC uses wall-clock time and does
     * not wake the device.
     */
    private void scheduleAlarm(int id, long triggerAtMillis)
    {
        Intent intent = new Intent("ru.brivarix.ott.actions.REMIND");
        intent.putExtra("reminder_extra", id);
        // request code is offset by 0x3d00 so reminder alarms get their own range
        PendingIntent pendingintent = PendingIntent.getBroadcast(context, (int)(0x3d00L + id), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, triggerAtMillis, pendingintent);
    }

    private void scheduleAll(List<PlaybackInfo> list)
    {
        PlaybackInfo playbackinfo;
        // The alarm call sits in the loop's update clause, so it runs after each next() has
        // assigned playbackinfo; an empty list schedules nothing.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); scheduleAlarm((int)playbackinfo.getId(), playbackinfo.getRemindTime()))
        {
            playbackinfo = (PlaybackInfo)iterator.next();
        }

    }

    // Milliseconds before program start at which the reminder fires
    private static long getReminderOffset(Context context)
    {
        // Codes 2, 3 and 4 give 15, 30 and 60 minutes; any other code, including 0, fires at the
        // start time itself.
        switch(new ReminderSettings(context).getReminderTime())
        {
            default:
                return 0L;

            case 2:
                return AlarmManager.INTERVAL_FIFTEEN_MINUTES;

            case 3:
                return AlarmManager.INTERVAL_HALF_HOUR;

            case 4:
                return AlarmManager.INTERVAL_HOUR;
        }
    }

    /**
     * Uses the passed code rather than the saved setting, with the same mapping as
     * getReminderOffset, and returns the number of deleted reminders; the cached map is not
     * reloaded. For example, with code 2 a program starting in 10 minutes gets an alarm 5 minutes
     * ago and is deleted.
     */
    public final int dropStale(int reminderTime)
    {
        long offset;
        switch (reminderTime)
        {
            default:
                offset = 0L;
                break;

            case 2:
                offset = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
                break;

            case 3:
                offset = AlarmManager.INTERVAL_HALF_HOUR;
                break;

            case 4:
                offset = AlarmManager.INTERVAL_HOUR;
                break;
        }
        long now = DateTime.now().getMillis();
        List<PlaybackInfo> list = loadReminders(context);
        int dropped = 0;
        ArrayList<PlaybackInfo> rescheduled = new ArrayList<PlaybackInfo>();
        // The do-while with its hasNext break walks every loaded reminder once.
        Iterator iterator = list.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            PlaybackInfo playbackinfo = (PlaybackInfo)iterator.next();
            // getStartTime() holds the program start in milliseconds, as isScheduled compares it to
            // startMillis.
            long alarmTime = playbackinfo.getStartTime() - offset;
            // Reminders whose alarm would already have passed are counted and deleted, not
            // rescheduled.
            if (alarmTime > now)
            {
                playbackinfo.setRemindTime(alarmTime);
                rescheduled.add(playbackinfo);
            } else
            {
                com.arellomobile.mvp.AccountHelper.deleteReminder(database, loginKey, playbackinfo.getProgramId(), playbackinfo.getStartTime());
                dropped++;
            }
        } while (true);
        // Only future reminders are written back; the new alarms replace earlier ones because
        // they use the same request code.
        saveReminders(rescheduled);
        scheduleAll(rescheduled);
        return dropped;
    }

    public final void reloadReminders()
    {
        // Replaces the cached map as a whole, so isScheduled reflects only what was stored at the
        // last reload.
        reminders = com.arellomobile.mvp.AccountHelper.getRemindersByProgram(database, loginKey);
    }

    public final void addProgram(DataShedule dataShedule)
    {
        // If the program starts sooner than the offset, this time is already past, and
        // AlarmManager then fires the alarm at once.
        long alarmTime = dataShedule.startUtc.getMillis() - getReminderOffset(context);
        // The row id returned by the insert names the alarm, which lets cancelAll rebuild the
        // matching PendingIntent from stored rows.
        int id = com.arellomobile.mvp.AccountHelper.addReminder(database, dataShedule.programId, dataShedule.title, dataShedule.startUtc.getMillis(), dataShedule.endUtc.getMillis(), dataShedule.stationId, dataShedule.channel.name, alarmTime, loginKey);
        scheduleAlarm(id, alarmTime);
        reloadReminders();
    }

    public final boolean isScheduled(int id, long startMillis)
    {
        // A hit also needs the stored start to equal startMillis, so an entry under the same id
        // with another start time counts as not scheduled.
        PlaybackInfo playbackinfo = reminders.get(id);
        return playbackinfo != null && playbackinfo.getStartTime() == startMillis;
    }

    public final void cancelAll()
    {
        AlarmManager alarmmanager;
        List<PlaybackInfo> list;
        alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        list = loadReminders(context);
        PlaybackInfo playbackinfo;
        // The cancelling intent has no extras, yet it still matches the scheduled one, because
        // PendingIntent matching compares action and request code but ignores extras.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); alarmmanager.cancel(PendingIntent.getBroadcast(context, (int)(0x3d00L + playbackinfo.getId()), new Intent("ru.brivarix.ott.actions.REMIND"), PendingIntent.FLAG_CANCEL_CURRENT)))
        {
            playbackinfo = (PlaybackInfo)iterator.next();
        }

        // Rows are deleted only after the alarms are cancelled, because the request codes are
        // derived from the loaded rows' ids.
        com.arellomobile.mvp.AccountHelper.deleteAllReminders(database);
        reloadReminders();
    }

    public final void removeProgram(DataShedule dataShedule)
    {
        // Only the stored row and the cached map change here.
        com.arellomobile.mvp.AccountHelper.deleteReminder(database, loginKey, dataShedule.programId, dataShedule.startUtc.getMillis());
        reloadReminders();
    }
}
