/*
 * Carries one call-state sample as a telemetry event, with a timestamp that defaults to when the
 * object is built, formatted to the second.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.callstatusinfo.domain

import androidx.annotation.Keep
import meldetec.acuity.mobile.ext.formattedDate
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import java.util.Date

@Keep
data class CallStatusDTO(
    val timestamp: String = formattedDate(Date(), "yyyy-MM-dd'T'HH:mm:ss"),
    val isCallActive: Boolean
) : TelemetryEvent
