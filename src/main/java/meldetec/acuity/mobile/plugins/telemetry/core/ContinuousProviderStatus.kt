/*
 * Lifecycle states that a continuous provider reports through its status property.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

enum class ContinuousProviderStatus {
    RUNNING, MISSING_PERMISSIONS, NOT_STARTED
}
