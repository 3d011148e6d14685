package meldetec.acuity.mobile.security.threats

import androidx.annotation.Keep

/**
 * Data class representing a security threat detected in the application.
 */
@Keep
data class AppIntegrityThreat(
    val type: String,
    var severity: AppIntegrityThreatSeverity?,
    var description: String?,
    var timestamp: String
)
