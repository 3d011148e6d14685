/*
 * Settings passed to telemetryModule: the network settings and the Accumulator's cache file.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

import androidx.annotation.Keep
import java.io.File

@Keep
data class TelemetryConfig(
    val networkConfig: NetworkConfig, val telemetryCacheFile: File
)
