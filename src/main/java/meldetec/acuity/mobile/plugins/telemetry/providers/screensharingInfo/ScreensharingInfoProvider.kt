package meldetec.acuity.mobile.plugins.telemetry.providers.screensharingInfo

import meldetec.acuity.mobile.ext.throttleLatest
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProvider
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.providers.screensharingInfo.domain.ScreensharingInfoData
import meldetec.acuity.mobile.security.device.ScreensharingMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Provides real-time telemetry data regarding screensharing.
 *
 * This class implements the [ContinuousProvider] interface and leverages a [ScreensharingMonitor] to observe
 * screensharing info changes.
 *
 * It emits [ScreensharingInfoData] events through a [Flow] allowing downstream subscribers to react to updates.
 * The provider also supports pausing and resuming telemetry event collection, and manages its lifecycle status and permissions internally.
 *
 * @property screensharingInfoFlow A [MutableSharedFlow] used to emit ScreensharingInfoData.
 * @property screensharingMonitor A ScreensharingMonitor instance that provides access to the real-time screen sharing.
 */
class ScreensharingInfoProvider internal constructor(
    private val screensharingInfoFlow: MutableSharedFlow<ScreensharingInfoData>,
    private val screensharingMonitor: ScreensharingMonitor
) : ContinuousProvider {

    companion object {
        internal const val MODULE_NAME = "SCREENSHARING_INFO_PROVIDER@1.0.1"
    }

    /**
     * Pausing only drops updates in the collector below; status stays unchanged and nothing is
     * buffered.
     */
    var isProviderPaused: Boolean = false
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    override fun permissions(): Set<TelemetryPermission> = emptySet()
    override val name: String = MODULE_NAME
    override var status: ContinuousProviderStatus = ContinuousProviderStatus.NOT_STARTED
    override val events: Flow<TelemetryEvent> = screensharingInfoFlow

    /**
     * Each call launches another collector, so calling it twice doubles every event.
     */
    override fun initModule() {
        // Set before the coroutine starts, so RUNNING may be reported before the first event is
        // emitted.
        status = ContinuousProviderStatus.RUNNING
        coroutineScope.launch {
            // The current state is emitted once up front, before throttling, regardless of the
            // pause flag.
            screensharingInfoFlow.emit(ScreensharingInfoData(screensharingMonitor.presenting,screensharingMonitor.displays))
            screensharingMonitor.screensharingInfoFlow
                .throttleLatest(5000L)
                .collect { screensharingInfo ->
                    if (!isProviderPaused) {
                        // Updates seen while paused are lost; resuming emits nothing until the
                        // monitor changes again.
                        screensharingInfoFlow.emit(ScreensharingInfoData(screensharingInfo.presenting,screensharingInfo.displays))
                    }
                }
        }
    }

    override fun onPause() {
        isProviderPaused = true
    }

    override fun onResume() {
        isProviderPaused = false
    }
}
