/*
 * Serializable result carrying an optional IP address. @Keep shields it from code shrinking.
 */
package meldetec.acuity.mobile.security.networking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class TraceResponse(
    val ip: String?
)
