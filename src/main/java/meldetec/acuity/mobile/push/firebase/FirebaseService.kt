/*
 * Receives each Firebase push and fans it out: deep-link handling runs first, Airship pushes are
 * forwarded synchronously to Airship, and any message with a data payload goes to the push helper
 * by its "type". The three collaborators are lazily injected through Koin.
 */
package meldetec.acuity.mobile.push.firebase

import android.util.Log
import meldetec.acuity.mobile.DeepLinkHandler
import meldetec.acuity.mobile.push.AirshipInterface
import meldetec.acuity.mobile.push.PushNotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

internal class FirebaseService : FirebaseMessagingService() {

    private val airshipInterface: AirshipInterface by inject()
    private val deepLinkHandler: DeepLinkHandler by inject()
    private val pushNotificationHelper: PushNotificationHelper by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data

        // Runs before this message's deep link is processed, so leftover deep-link state is
        // cleared first.
        deepLinkHandler.cleanUpDeeplinks()

        //handling for deeplink only
        deepLinkHandler.processNotificationDeeplink(data)

        if (airshipInterface.isAirshipPush(remoteMessage)) {
            Log.d(TAG, ">>>> AIRSHIP PUSH")
            //send airship messages to Airship receiver
            airshipInterface.processMessageSync(applicationContext, remoteMessage)
        }

        //handling for only messages from ITA
        if (data.isNotEmpty()) {
            // A missing "type" key becomes "DEFAULT". An empty data map skips this whole block, so
            // a notification-only message is not shown here.
            val type = data["type"] ?: DEFAULT_PUSH_TYPE
            pushNotificationHelper.processITAPushMessage(type = type)
            // A null title becomes "Meldetec" and a null body becomes "".
            remoteMessage.notification?.let { notification ->
                val title = notification.title ?: DEFAULT_PUSH_TITLE
                val message = notification.body ?: ""
                pushNotificationHelper.showNotificationIfAppInBackground(title, message, type)
            }
        }
    }

    /**
     * Only calls the superclass; the new token is not registered here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    companion object {
        private val TAG: String? = FirebaseService::class.simpleName
        private const val DEFAULT_PUSH_TYPE = "DEFAULT"
        private const val DEFAULT_PUSH_TITLE = "Meldetec"
    }
}
