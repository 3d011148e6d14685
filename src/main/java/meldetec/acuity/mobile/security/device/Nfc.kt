package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

/**
 * Data class that holds the information for Nfc.
 *
 * @property  supported: Boolean Whether the Nfc feature is supported or not
 *
 */
@Keep
data class Nfc(
    val supported: Boolean
)
