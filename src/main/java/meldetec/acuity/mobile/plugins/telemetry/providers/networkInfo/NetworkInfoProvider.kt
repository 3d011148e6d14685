/*
 * Turns NetworkMonitor Wifi snapshots into NetworkInfoData events on a shared flow that callers
 * read through events. initModule starts collecting the monitor's change stream and then emits the
 * current Wifi state once. Each emission runs in its own coroutine on the Default dispatcher.
 * Pausing only suppresses change-driven events, not the initial snapshot.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.networkInfo

import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProvider
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.providers.networkInfo.domain.NetworkInfoData
import meldetec.acuity.mobile.security.device.Wifi
import meldetec.acuity.mobile.security.networking.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class NetworkInfoProvider(
    private val networkInfoFlow: MutableSharedFlow<NetworkInfoData>,
    private val networkMonitor: NetworkMonitor,
) : ContinuousProvider {
    /**
     * Checked only in the change collector; while true, network changes are dropped rather than
     * queued.
     */
    internal var isProviderPaused = false
    /**
     * Pausing does not cancel this scope, so the collector keeps running and just skips events.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    override val events: Flow<TelemetryEvent> = networkInfoFlow

    override val name: String = MODULE_NAME
    override var status: ContinuousProviderStatus = ContinuousProviderStatus.NOT_STARTED

    override fun permissions(): Set<TelemetryPermission> = emptySet()

    override fun initModule() {
        status = ContinuousProviderStatus.RUNNING

        // collect suspends for as long as the change stream lasts, so it needs its own coroutine;
        // otherwise initModule would never reach the initial snapshot.
        coroutineScope.launch {
            networkMonitor.networkHasChanged.collect {
                if (!isProviderPaused) {
                    sendEvent(it)
                }
            }
        }

        sendEvent(networkMonitor.getWifi())
    }

    private fun sendEvent(wifi: Wifi) {
        // emit may suspend until the shared flow's subscribers or buffer take the value, so it
        // runs in a launched coroutine and sendEvent returns at once.
        coroutineScope.launch {
            networkInfoFlow.emit(
                NetworkInfoData(
                    isConnected = wifi.connected,
                    internalIpAddress = wifi.ipAddress,
                    netmask = wifi.netmaskAddress,
                    gateway = wifi.gatewayAddress,
                    cellularConnectionType = wifi.cellularConnectionType,
                    vpnActive = wifi.vpnActive,
                    connectionTypes = wifi.connectionTypes,
                ),
            )
        }
    }

    override fun onPause() {
        isProviderPaused = true
    }

    override fun onResume() {
        isProviderPaused = false
    }

    companion object {
        const val MODULE_NAME = "NETWORK_INFO_PROVIDER@1.0.1"
    }
}
