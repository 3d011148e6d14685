package meldetec.acuity.mobile.security.threats

import androidx.annotation.Keep

/**
 * Enum representing the severity levels for application security threats.
 */
@Keep
enum class AppIntegrityThreatSeverity {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes comparisons.
     */
    LOW,
    MEDIUM,
    HIGH
}
