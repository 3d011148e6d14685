/*
 * Serializable device platforms, kept from code shrinking, sent with a push token.
 */
package meldetec.acuity.mobile.push.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class DevicePlatform {
    ANDROID,
    HUAWEI,
    IOS,
}
