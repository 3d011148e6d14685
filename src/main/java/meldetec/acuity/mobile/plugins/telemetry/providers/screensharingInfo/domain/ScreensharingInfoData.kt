/*
 * Telemetry event that records whether the screen is being presented or captured, and which
 * displays are involved.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.screensharingInfo.domain

import androidx.annotation.Keep
import meldetec.acuity.mobile.ext.formattedDate
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import java.util.Date

@Keep
data class ScreensharingInfoData(
    val presentingOrCaptured: Boolean,
    val displays: List<String>,
    val timestamp: String = Date().formattedDate("yyyy-MM-dd'T'HH:mm:ss")
) : TelemetryEvent
