// Stand-in for the push SDK's HMS integration (com.urbanairship.push.hms.AirshipHmsIntegration): recognises the SDK's messages by their "com.urbanairship" keys and logs them.
package com.urbanairship.push.hms

import android.content.Context
import android.util.Log
import com.huawei.hms.push.RemoteMessage

object AirshipHmsIntegration {
    @JvmStatic
    fun isAirshipPush(message: RemoteMessage): Boolean = message.dataOfMap.keys.any { it.startsWith("com.urbanairship") }

    @JvmStatic
    fun processMessageSync(context: Context, message: RemoteMessage) {
        Log.i("Airship", "HMS push for ${context.packageName}: ${message.dataOfMap}")
    }
}
