/*
 * Implements the Firebase push interface by passing each call straight to Airship's Firebase
 * integration, adding no logic or state of its own.
 */
package meldetec.acuity.mobile.push

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.urbanairship.push.fcm.AirshipFirebaseIntegration

class AirshipImpl : AirshipInterface {
    override fun isAirshipPush(message: RemoteMessage): Boolean =
        AirshipFirebaseIntegration.isAirshipPush(message)

    override fun processMessageSync(context: Context, message: RemoteMessage) =
        AirshipFirebaseIntegration.processMessageSync(context, message)
}
