/*
 * Periodically sends a schedule-item request built from the stored SSO identity and the device id.
 * A java.util.Timer runs the request, with its period taken from the manifest's player update
 * interval. start creates the timer and fires the first request at once. stop cancels the timer
 * and clears the field so start can run again, while a second start during a run does nothing.
 */
package ru.brivarix.ott.controller;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.request.ScheduleItemRequest;

public final class PlayerStatusReporter
{
    private String ssoIdentity;
    private String deviceId;
    private Timer timer;
    private long updateIntervalMs;

    public PlayerStatusReporter(Context context)
    {
        ssoIdentity = SimpleResourceManager.getInstance(context).getAuthData().ssoIdentity;
        deviceId = AppUtils.getDeviceId(context);
        // The interval is converted from seconds to the milliseconds Timer expects; for example,
        // 30 becomes 30000.
        updateIntervalMs = DataManifest2.getInstance().settings.playerUpdateIntervalinSeconds * 1000;
    }

    public final void start()
    {
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(new ReportTask(), 0L, updateIntervalMs);
        }
    }

    public final void stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    final class ReportTask extends TimerTask
    {

        private PlayerStatusReporter owner;

        @Override
        public final void run()
        {
            try
            {
                // Exceptions are printed and swallowed because an uncaught exception in a
                // TimerTask ends the Timer thread and with it every later report.
                HttpLoader.getInstance().execute(new ScheduleItemRequest(owner.ssoIdentity, owner.deviceId));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private ReportTask()
        {
            owner = PlayerStatusReporter.this;
        }
    }

}
