/*
 * Reads and writes reminder and mobile-data dialog settings in SharedPreferences named after the
 * current login. The constructor loads both values once, and each setter updates its field and
 * commits at once. Reminder time is an integer code defaulting to 2, with 0 treated as disabled.
 * The dialog flag stays null until a value is stored, and until then the manifest default decides.
 */
package ru.brivarix.ott.controller;

import android.content.Context;
import android.content.SharedPreferences;

import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataManifest2;

public final class ReminderSettings
{
    private Boolean show3gDialog;
    private int reminderTime;
    private SharedPreferences prefs;

    public ReminderSettings(Context context)
    {
        show3gDialog = null;
        reminderTime = 2;
        prefs = context.getSharedPreferences(com.arellomobile.mvp.AccountHelper.getLogin(), Context.MODE_PRIVATE);
        if (prefs.contains("key_3g_dialog_show"))
        {
            show3gDialog = Boolean.valueOf(prefs.getBoolean("key_3g_dialog_show", true));
        }
        reminderTime = prefs.getInt("key_reminder_time", 2);
    }

    public static boolean isReminderEnabled(Context context)
    {
        // Reads the preferences directly, so it sees values committed by any instance.
        return context.getSharedPreferences(com.arellomobile.mvp.AccountHelper.getLogin(), Context.MODE_PRIVATE).getInt("key_reminder_time", 2) != 0;
    }

    public final void setReminderTime(int time)
    {
        reminderTime = time;
        // commit() writes synchronously, so the value is stored before the method returns.
        prefs.edit().putInt("key_reminder_time", reminderTime).commit();
    }

    public final void set3gDialogShown(Boolean show)
    {
        show3gDialog = show;
        prefs.edit().putBoolean("key_3g_dialog_show", show3gDialog.booleanValue()).commit();
    }

    public final boolean shouldShow3gDialog()
    {
        // With nothing stored, the dialog is shown when the manifest's default disallows video
        // over 3G.
        return show3gDialog == null ? !DataManifest2.getInstance().settings.alowVideoIn3gDefaultState : show3gDialog.booleanValue();
    }

    public final int getReminderTime()
    {
        return reminderTime;
    }
}
