package meldetec.acuity.mobile.plugins.telemetry.providers.geolocation.domain

import androidx.annotation.Keep
import meldetec.acuity.mobile.ext.formattedDate
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import java.util.Date

/**
 * Represents a geographical location encoded as H3 indices, along with resolution and timestamp,
 * intended to be used within telemetry samples.
 *
 * @property h3Index The H3 index representing the device's location.
 * @property h3IpIndex The H3 index representing the estimated location based on the IP address.
 * @property resolution The resolution level of the H3 indices.
 * @property timestamp The timestamp indicating when the location was captured.
 */
@Keep
data class Location(
    val h3Index: String? = null,
    val h3IpIndex: String? = null,
    val resolution: Int,
    val timestamp: String = Date().formattedDate("yyyy-MM-dd'T'HH:mm:ss"),
) : TelemetryEvent
