/*
 * Posts the app's high-priority alert notification. Each call first makes sure a silent channel
 * named after the app exists. It then builds a notification whose tap opens the config screen with
 * the text, whose dismissal broadcasts to the reminder receiver, and whose full-screen intent
 * opens the alert window.
 */
package app.backup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.flashsms.free.AppConfigActivity;
import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.rmd.ReminderAlertAct;
import gmin.app.flashsms.free.rmd.ReminderReceiver;

public class NotificationHelper
{
    /**
     * Holds the app name once showNotification has run, and the builder reads it right after it is
     * set.
     */
    private static String channelId = "?";

    static public void showNotification(Context context, String contentTitle, String contentText, int iconId, int notificationId)
    {
            // The channel id equals the app name. Creating a channel whose id already exists adds
            // no second one, so repeating this on every call only refreshes its name.
            channelId = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            // A null channel sound keeps the notification itself silent from API 26; the builder's
            // null sound below does the same on older versions.
            channel.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);

        final Intent tapIntent = new Intent(context, AppConfigActivity.class);
        tapIntent.putExtra("tt", "cxxxx");
        tapIntent.putExtra("bd", contentText);
        // Request code 0 makes every call reuse the same PendingIntent. FLAG_UPDATE_CURRENT
        // replaces its extras, so the activity gets the latest text.
        final PendingIntent tapPIntent = PendingIntent.getActivity(context, 0,tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent deleteIntent = new Intent(context, ReminderReceiver.class);
        deleteIntent.setAction("BE");
        // Fires when the user clears the notification and reaches ReminderReceiver with action BE.
        final PendingIntent deletePIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        // The alert window, shown over the lock screen while the alarm runs.
        final PendingIntent alertPIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ReminderAlertAct.class), PendingIntent.FLAG_IMMUTABLE);

        // The full-screen intent together with high priority lets the alert window open over the
        // lock screen. setOnlyAlertOnce keeps a repost under the same id from alerting again, and
        // setAutoCancel removes the notification on tap.
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_ico))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setFullScreenIntent(alertPIntent, true)
                .setContentIntent(tapPIntent)
                .setDeleteIntent(deletePIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                ;

        // Posting with an id that is already shown replaces that notification, so a caller with a
        // fixed id, such as 123 for calls, keeps at most one on screen.
        notificationManager.notify(notificationId, notBuilder.build());
    }
}
