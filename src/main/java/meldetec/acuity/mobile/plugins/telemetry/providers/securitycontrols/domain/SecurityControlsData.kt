/*
 * A telemetry event for one security control finding, with an optional severity and description
 * and a timestamp held as text.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.securitycontrols.domain

import androidx.annotation.Keep
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.security.threats.AppIntegrityThreatSeverity

@Keep
data class SecurityControlsData(
    val type: String,
    var severity: AppIntegrityThreatSeverity?,
    var description: String?,
    var timestamp: String,
) : TelemetryEvent
