/*
 * Contract for providers that emit once, tracking progress through a mutable status.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

interface OneTimeProvider: TelemetryProvider {
    var status: OneTimeProviderStatus
}
