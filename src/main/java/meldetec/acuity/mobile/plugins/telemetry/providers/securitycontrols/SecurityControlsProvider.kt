/*
 * Relays threats from AppIntegrityInfo's threat listener into a shared flow of
 * SecurityControlsData, which is exposed as the provider's events. Nothing is collected or emitted
 * until initModule starts a collector on a Default-dispatcher scope. onPause and onResume toggle a
 * flag that is checked for each threat, so pausing filters the output while collection keeps
 * running.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.securitycontrols

import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProvider
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.providers.securitycontrols.domain.SecurityControlsData
import meldetec.acuity.mobile.security.threats.AppIntegrityInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SecurityControlsProvider(
    internal val securityFlow: MutableSharedFlow<SecurityControlsData>,
    private val appIntegrityInfo: AppIntegrityInfo,
) : ContinuousProvider {
    private var isProviderPaused = false
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    override val events: Flow<TelemetryEvent>
        get() = securityFlow

    override val name: String
        get() = MODULE_NAME

    override var status: ContinuousProviderStatus = ContinuousProviderStatus.NOT_STARTED

    /**
     * Sets RUNNING and returns at once without waiting for threats; calling it twice launches a
     * second collector, so each threat would be emitted twice.
     */
    override fun initModule() {
        status = ContinuousProviderStatus.RUNNING
        coroutineScope.launch {
            appIntegrityInfo.threatListener.collect { threatResult ->
                // Threats reported while paused are dropped, not queued
                if (!isProviderPaused) {
                    // emit can suspend, which holds back the next threat until it completes.
                    securityFlow.emit(
                        SecurityControlsData(
                            type = threatResult.type,
                            description = threatResult.description,
                            severity = threatResult.severity,
                            timestamp = threatResult.timestamp
                        )
                    )
                }
            }
        }
    }

    /**
     * Empty, so this provider asks for no permissions.
     */
    override fun permissions(): Set<TelemetryPermission> = emptySet()

    /**
     * Status stays RUNNING while paused; only the flag changes.
     */
    override fun onPause() {
        isProviderPaused = true
    }

    override fun onResume() {
        isProviderPaused = false
    }


    companion object {
        const val MODULE_NAME = "APP_INTEGRITY_INFO_PROVIDER@1.0.1"
    }
}
