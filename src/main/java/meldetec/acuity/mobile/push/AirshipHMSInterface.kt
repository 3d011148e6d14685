/*
 * Abstraction over Airship's detection and synchronous processing of Huawei push messages.
 */
package meldetec.acuity.mobile.push

import android.content.Context
import com.huawei.hms.push.RemoteMessage

interface AirshipHMSInterface {
    fun isAirshipPush(message: RemoteMessage):Boolean
    fun processMessageSync(context: Context, message: RemoteMessage)
}
