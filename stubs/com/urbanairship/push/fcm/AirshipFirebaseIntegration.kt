// Stand-in for the push SDK's Firebase integration (com.urbanairship.push.fcm.AirshipFirebaseIntegration): recognises the SDK's messages by their "com.urbanairship" keys and logs them.
package com.urbanairship.push.fcm

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.RemoteMessage

object AirshipFirebaseIntegration {
    @JvmStatic
    fun isAirshipPush(message: RemoteMessage): Boolean = message.data.keys.any { it.startsWith("com.urbanairship") }

    @JvmStatic
    fun processMessageSync(context: Context, message: RemoteMessage) {
        Log.i("Airship", "push for ${context.packageName}: ${message.data}")
    }
}
