/*
 * Gson serializes this as the request body for telemetry posts; eventType defaults to
 * MOBILE_TELEMETRY.
 */
package meldetec.acuity.mobile.plugins.telemetry.core.network.domain

import androidx.annotation.Keep

@Keep
data class TelemetryRequest(
    val eventType: String = "MOBILE_TELEMETRY",
    val metadata: List<TelemetryMetadata>
)
