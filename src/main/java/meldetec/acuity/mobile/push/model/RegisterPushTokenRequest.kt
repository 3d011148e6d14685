/*
 * Serializable request body pairing an app id and a device platform with the push token to
 * register.
 */
package meldetec.acuity.mobile.push.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class RegisterPushTokenRequest(
    val appId: String,
    val platform: DevicePlatform,
    val token: String,
)
