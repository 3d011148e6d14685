/*
 * Watches for networks with internet access over Wi-Fi, VPN or cellular, and publishes a Wifi
 * snapshot to a shared flow only when it differs from the last one published. Every connectivity
 * callback, whatever the event, launches a coroutine that reads the current Wifi under a mutex,
 * compares it with previousWifi, then emits and records it. The callback is registered at
 * construction and on resume, and unregistered on pause and destroy through the lifecycle
 * observer.
 */
package meldetec.acuity.mobile.security.networking

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import meldetec.acuity.mobile.device.helpers.NetworkUtil
import meldetec.acuity.mobile.security.device.Wifi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NetworkMonitorImpl(
    private val context: Context,
    private val networkInfoFlow: MutableSharedFlow<Wifi>,
    private val networkMonitorApi: NetworkMonitorApi,
    private val lifecycleOwner: LifecycleOwner,
) : NetworkMonitor, DefaultLifecycleObserver {

    /**
     * Null at start, so the first read always emits, since getWifi returns a non-null Wifi.
     */
    private var previousWifi: Wifi? = null
    /**
     * Makes read, compare, emit and store one step, so two overlapping callbacks cannot both emit
     * the same change.
     */
    private val emitMutex = Mutex()

    override val networkHasChanged: Flow<Wifi>
        get() = networkInfoFlow

    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Each handler ignores its network argument and re-reads the whole state, leaving duplicates
     * to the comparison.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                emitNetworkInfoIfNeeded()
            }

            @RequiresApi(Build.VERSION_CODES.S)
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                emitNetworkInfoIfNeeded()
            }

            override fun onLost(network: Network) {
                emitNetworkInfoIfNeeded()
                super.onLost(network)
            }

            override fun onUnavailable() {
                emitNetworkInfoIfNeeded()
            }
        }

    init {
        // Adding the observer runs later on the main dispatcher, so it finishes after the
        // constructor and after the callback below is registered.
        coroutineScope.launch(Dispatchers.Main) {
            lifecycleOwner.lifecycle.addObserver(this@NetworkMonitorImpl)
        }
        registerNetworkCallback()
    }

    private fun emitNetworkInfoIfNeeded() {
        coroutineScope.launch {
            emitMutex.withLock {
                val wifi = getWifi()
                if (wifi != previousWifi) {
                    // emit may suspend while the lock is held, so later callbacks wait their turn.
                    networkInfoFlow.emit(wifi)
                    // Recorded only after emit returns, so a cancelled emit leaves the change to
                    // be sent again.
                    previousWifi = wifi
                }
            }
        }
    }

    private fun registerNetworkCallback() {
        try {
            // The transport types are alternatives, and each network must also offer internet.
            manager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(), networkCallback
            )
        } catch (e: Exception) {
            // Failures are only logged, leaving the monitor silent until the next successful
            // registration.
            Log.e(this::class.java.simpleName, "Failed to register network monitor - ${e.message}", e)
        }
    }

    private fun unregisterNetworkCallback() {
        try {
            manager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, "Failed to unregister network monitor - ${e.message}", e)
        }
    }

    override fun getWifi(): Wifi {
        return NetworkUtil.getWifiInfo(context)
    }

    override suspend fun globalIpAddress(): String? {
        return networkMonitorApi.fetchGlobalIpAddress()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unregisterNetworkCallback()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // No events arrive while paused; previousWifi is kept, so a change made in the meantime is
        // emitted at the next callback.
        unregisterNetworkCallback()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        registerNetworkCallback()
    }
}
