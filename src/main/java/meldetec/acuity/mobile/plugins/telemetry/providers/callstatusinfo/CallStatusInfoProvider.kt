/*
 * Polls once a second, while running, whether a call is active, and publishes only changes as
 * telemetry events. initModule marks the provider RUNNING and starts a Timer. onPause cancels the
 * timer and onResume restarts it, but only when the status is RUNNING. Each tick launches a
 * coroutine on the Default dispatcher that reads the call state and hands it to sendEvent.
 * sendEvent compares the reading with the last emitted value and emits a CallStatusDTO on the
 * shared flow, which is also exposed as events.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.callstatusinfo

import android.content.Context
import android.util.Log
import meldetec.acuity.mobile.device.helpers.CallUtil
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProvider
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.providers.callstatusinfo.domain.CallStatusDTO
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Provider that monitors whether a call is active.
 */
class CallStatusInfoProvider(
    private val onCallFlow: MutableSharedFlow<CallStatusDTO>,
    private val context: Context
) : ContinuousProvider {

    private var timer: Timer? = null

    override val name: String = MODULE_NAME

    override var status: ContinuousProviderStatus = ContinuousProviderStatus.NOT_STARTED

    override val events: Flow<TelemetryEvent> = onCallFlow

    /**
     * Null until the first emission, so the first reading is always emitted, whatever its value.
     */
    private var previousIsOnCall: Boolean? = null
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    override fun initModule() {
        status = ContinuousProviderStatus.RUNNING
        scheduleTimerIfNeeded()
    }

    override fun permissions() = emptySet<TelemetryPermission>()

    override fun onPause() {
        resetTimer()
    }

    override fun onResume() {
        scheduleTimerIfNeeded()
    }

    private fun resetTimer() {
        try {
            timer?.cancel()
        } catch (ex: Exception) {
            Log.e(CallStatusInfoProvider::class.java.simpleName, "Failed to cancel timer - ${ex.message}", ex)
        }
        timer = null
    }

    private fun scheduleTimerIfNeeded() {
        // Before initModule the status is NOT_STARTED, so onResume does nothing until then.
        if (status != ContinuousProviderStatus.RUNNING) return

        // Cancelling any existing timer first keeps repeated calls from leaving two timers
        // polling.
        resetTimer()
        timer = Timer().apply {
            runCatching {
                schedule(object : TimerTask() {
                    override fun run() {
                        coroutineScope.launch {
                            val isOnCall = CallUtil.isCallActive(context)
                            sendEvent(isOnCall)
                        }
                    }
                }, 0, 1_000L)
            }
        }
    }

    // Emits only when the call state differs from the last emitted one
    private suspend fun sendEvent(isOnCall: Boolean) {
        if (isOnCall != previousIsOnCall) {
            previousIsOnCall = isOnCall
            // With the module's default MutableSharedFlow, which has no replay and no buffer, emit
            // waits for every current subscriber, and a value emitted when there is no subscriber
            // is not kept.
            onCallFlow.emit(CallStatusDTO(isCallActive = isOnCall))
        }
    }

    companion object {
        const val MODULE_NAME = "CALL_STATUS_INFO_PROVIDER@1.0.1"
    }
}
