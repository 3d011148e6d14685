/*
 * Serializable location fix: latitude and longitude are required, while accuracy, altitude and
 * speed default to null.
 */
package meldetec.acuity.mobile.security.location

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float? = null,
    val altitude: Double? = null,
    val speed: Float? = null
)
