/*
 * States of a one-time provider; EMITTED is the extra state beyond the continuous ones.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

enum class OneTimeProviderStatus {
    RUNNING, MISSING_PERMISSIONS, NOT_STARTED, EMITTED
}
