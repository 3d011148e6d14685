/*
 * Abstraction over Airship's detection and synchronous processing of Firebase push messages.
 */
package meldetec.acuity.mobile.push

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

interface AirshipInterface {
    fun isAirshipPush(message: RemoteMessage):Boolean
    fun processMessageSync(context: Context, message: RemoteMessage)
}
