/*
 * Contract for providers that keep running and follow pause and resume.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

interface ContinuousProvider: TelemetryProvider {
    var status: ContinuousProviderStatus
    fun onPause()
    fun onResume()
}
