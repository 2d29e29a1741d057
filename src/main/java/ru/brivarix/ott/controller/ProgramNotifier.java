/*
 * Posts one system notification saying that a program starts, with its title and its start time as
 * hours and minutes. Tapping the notification opens the given activity class.
 */
package ru.brivarix.ott.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.brivarix.ott.R;
import ru.brivarix.ott.model.PlaybackInfo;

public final class ProgramNotifier {

    /**
     * The pattern uses a 24-hour clock, so a start at half past seven in the evening prints as
     * 19:30.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm");

    public static void showProgramNotification(Context context, PlaybackInfo progInfo, Class<?> clazz) {
        final String msg = String.format(context.getString(R.string.program_start_in_notification),
                                         progInfo.getTitle(), TIME_FORMAT.print(progInfo.getStartTime()));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, so only the newest announcement stays
        // visible.
        notificationManager.cancelAll();
        Notification.Builder notBuilder = (new Notification.Builder(context))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.notify_icon).setAutoCancel(true)
                .setTicker(context.getString(R.string.app_name)).setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg).setDefaults(Notification.DEFAULT_ALL);
        Intent playerIntent = new Intent(context, clazz);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces a matching pending intent made earlier,
        // so a tap always uses the newest one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, playerIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        notBuilder.setContentIntent(resultPendingIntent);
        Notification notification = notBuilder.getNotification();
        // The id is fixed at 0, so a later call replaces this notification instead of adding
        // another.
        notificationManager.notify(0, notification);
    }


}
