package meldetec.acuity.mobile.plugins.telemetry.core.network.domain

import androidx.annotation.Keep

/**
 * One key/value entry of the telemetry request's metadata.
 */
@Keep
data class TelemetryMetadata(
    val key: String,
    val value: String
)
