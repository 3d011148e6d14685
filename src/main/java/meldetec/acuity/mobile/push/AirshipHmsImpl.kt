/*
 * Implements the Huawei push interface by passing each call straight to Airship's HMS integration,
 * adding no logic or state of its own.
 */
package meldetec.acuity.mobile.push

import android.content.Context
import com.huawei.hms.push.RemoteMessage
import com.urbanairship.push.hms.AirshipHmsIntegration

class AirshipHmsImpl:AirshipHMSInterface {
    override fun isAirshipPush(message: RemoteMessage):Boolean = AirshipHmsIntegration.isAirshipPush(message)

    override fun processMessageSync(
        context: Context,
        message: RemoteMessage
    ) = AirshipHmsIntegration.processMessageSync(context, message)
}
