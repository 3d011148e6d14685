/*
 * Carries one flag that records whether the device supports Bluetooth.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

@Keep
data class Bluetooth (
        val supported: Boolean
)
