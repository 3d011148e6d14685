/*
 * Posts and cancels the app's single notification, whose tap brings MainActivity forward. Every
 * call uses the same notification id, so a new notification replaces the one shown and
 * dismissNotification removes it.
 */
package meldetec.acuity.mobile.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import meldetec.acuity.mobile.MainActivity;

public class NotificationManager {

    private static final int NOTIFICATION_ID = 0;

    public static void showNotification(Context c, String title, String message) {

        // Launcher action and category with RESET_TASK_IF_NEEDED make a tap behave like opening
        // the app from the launcher; FLAG_IMMUTABLE is required for PendingIntents from API 31
        // onward.
        PendingIntent pendingNotificationIntent =
                PendingIntent.getActivity(c, 0, new Intent(c, MainActivity.class)
                                .setAction(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER)
                                .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                                        .FLAG_ACTIVITY_NEW_TASK)
                        , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Looks the drawable up by name at runtime; getIdentifier returns 0 when no such resource
        // exists.
        int smallIcon = c.getResources()
                .getIdentifier("notification_icon", "drawable", c.getPackageName());

        // The channel id matches the one MainApplication creates, and BigTextStyle lets long
        // messages expand beyond one line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, "Meldetec Bank")
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingNotificationIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public static void dismissNotification(Context c) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
