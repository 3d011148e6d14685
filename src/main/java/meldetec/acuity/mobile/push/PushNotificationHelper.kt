package meldetec.acuity.mobile.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import meldetec.acuity.mobile.AppLifecycleObserver
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.R
import meldetec.acuity.mobile.ita.ItaEvent
import com.soldato.container.Security.Strings
import java.util.UUID
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.NoOpHolder
import unnamed.NotificationChannelFactory

/**
 * A helper class to handle push notifications.
 *
 * @property context The context from which the helper class is used.
 */
class PushNotificationHelper(private val context: Context) : KoinComponent {

    private val appLifecycleObserver: AppLifecycleObserver by inject()
    private val itaEventHandler: ItaEvent by inject()

    companion object {
        const val KEY_NOTIFICATION_TYPE = "notificationType"
        const val ITA_NOTIFICATION_TYPE = "ITA"
    }

    /**
     * Displays a user notification for push notifications by creating an intent to open the main activity.
     *
     * @param title String, the title of the notification.
     * @param body String, the body of the notification.
     * @param notificationType String, the type of the notification.
     */
    private fun showUserNotification(title: String, body: String, notificationType: String) {
        val mainActivityIntent = Intent(context, MainActivity::class.java)
        mainActivityIntent.putExtra(KEY_NOTIFICATION_TYPE, notificationType)

        // Takes the low 32 bits of the current millis, so calls in different milliseconds get
        // distinct request codes and separate PendingIntents rather than one updated by
        // FLAG_UPDATE_CURRENT.
        val requestCode = System.currentTimeMillis().toInt()

        // Builds the parent stack so Back from MainActivity follows its declared parent chain
        // instead of leaving the app.
        val stackBuilder = TaskStackBuilder.create(context).apply {
            addNextIntentWithParentStack(mainActivityIntent)
        }

        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and above.
        val pendingIntent: PendingIntent? = stackBuilder.getPendingIntent(
            requestCode,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, Strings.MELDETEC_PUSH_CHANNEL)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; creating an already existing channel is allowed and
        // does not reset importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NoOpHolder.noOp()
            val notificationChannel = NotificationChannelFactory.create(
                Strings.MELDETEC_PUSH_CHANNEL,
                Strings.MELDETEC_PUSH_CHANNEL,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // With a fixed ID, each new notification replaces the previous one instead of stacking.
        val notificationId = 1234
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Processes a push message of type ITA.
     *
     * @param type String, the type of the notification.
     */
    fun processITAPushMessage(type: String) {
        if (ITA_NOTIFICATION_TYPE == type) {
            // Each ITA message gets a fresh random ID; other types are ignored.
            val openInterrogationId =  UUID.randomUUID().toString()
            itaEventHandler.update(openInterrogationId)
        }
    }

    /**
     * Shows a notification if the app is in the background.
     *
     * @param title String, the title of the notification.
     * @param message String, the body of the notification.
     * @param type String, the type of the notification.
     */
    fun showNotificationIfAppInBackground(title: String, message: String, type: String) {
        // While the app is in the foreground, no system notification is posted.
        if (!appLifecycleObserver.appInForeground) {
            showUserNotification(title = title, body = message, notificationType = type)
        }
    }
}
