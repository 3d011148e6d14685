/*
 * Wraps the user agent string reported for the device's browser.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

@Keep
data class Browser (
        val userAgent: String
)
