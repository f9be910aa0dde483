/*
 * Turns a delivered alarm broadcast into a status-bar notification. It reads the id and message
 * extras, then builds a notification titled with the app name that opens AppActivity when tapped
 * and clears itself. It posts that notification under the id.
 */
package com.fentario.Emos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that AppActivity.showLocalNotification schedules and posts the message as
 * a notification under the tag, which opens the game when tapped.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra gives 0. Posting again under an id that is already showing replaces
        // that notification, so each id holds at most one notification, carrying the latest
        // message.
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");

        // The tap only launches AppActivity; this intent carries no extras, so the message does
        // not reach the game.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, AppActivity.class), 0);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
