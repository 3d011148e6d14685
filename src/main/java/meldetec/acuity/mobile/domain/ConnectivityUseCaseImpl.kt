/*
 * waitForConnection returns at once when the active network already has internet access. Otherwise
 * it registers a default network callback and suspends until a capability change reports internet,
 * then unregisters the callback and resumes. Cancelling the caller also unregisters the callback.
 */
package meldetec.acuity.mobile.domain

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Returns at once when the active network has internet access, otherwise waits for a network
 * callback that reports one.
 */
class ConnectivityUseCaseImpl(private val context: Context) : ConnectivityUseCase {

    override suspend fun waitForConnection() {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // With no active network, getNetworkCapabilities gets null and hasInternet treats the
        // result as false.
        if (manager.getNetworkCapabilities(manager.activeNetwork).hasInternet()) return

        suspendCancellableCoroutine { continuation ->
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                    // The isActive check keeps a late callback from resuming a coroutine that was
                    // already cancelled or resumed.
                    if (capabilities.hasInternet() && continuation.isActive) {
                        manager.unregisterNetworkCallback(this)
                        continuation.resume(Unit)
                    }
                }
            }
            manager.registerDefaultNetworkCallback(callback)
            continuation.invokeOnCancellation { runCatching { manager.unregisterNetworkCallback(callback) } }
        }
    }

    private fun NetworkCapabilities?.hasInternet() =
        this?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
