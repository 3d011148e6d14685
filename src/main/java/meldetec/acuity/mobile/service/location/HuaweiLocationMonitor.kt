/*
 * Adapts the Huawei fused location client to LocationProvider. Each fix delivered to the callback
 * is emitted into the injected shared flow from a background coroutine, and collectors read the
 * fixes through events. startLocationUpdates builds the request and registers the callback, and
 * stopLocationUpdates removes that same callback object. getCurrentLocation is a separate one-shot
 * read of the last known location and does not depend on the update stream.
 */
package meldetec.acuity.mobile.service.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import meldetec.acuity.mobile.security.location.GetLocationPriorityUseCase
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class HuaweiLocationMonitor(
    private val locationFlow: MutableSharedFlow<Location>,
    private val fusedLocationProviderClient: FusedLocationProviderClient,
    private val locationPriority: GetLocationPriorityUseCase
) : LocationProvider {
    private lateinit var locationRequest: LocationRequest
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Registration and removal both pass this one instance, so stopLocationUpdates only detaches
     * updates that were registered through it.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A single result can carry several fixes. Each one is emitted in its own coroutine,
            // so the callback returns without waiting on emit.
            locationResult.locations.forEach { location ->
                coroutineScope.launch {
                    locationFlow.emit(location)
                }
            }
        }
    }

    override val events: Flow<Location> = locationFlow

    // Resolves with the last known location, or null when the lookup fails.
    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(): Location? =
        suspendCancellableCoroutine { continuation ->
            fusedLocationProviderClient.lastLocation
                .addOnSuccessListener { location ->
                    continuation.resume(location)
                }
                .addOnFailureListener { exception ->
                    Log.e(this::class.java.simpleName, "Failed to get location", exception)
                    // A failed lookup resumes with null instead of throwing, so callers handle
                    // errors and missing fixes the same way.
                    continuation.resume(null)
                }
        }

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(locationPollingInterval: Long, context: Context) {
        // Priority is resolved from the context on every start rather than being cached.
        val priority = locationPriority(context)
        locationRequest = LocationRequest()
            .setInterval(locationPollingInterval)
            .setPriority(priority)

        coroutineScope.launch {
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }

    override fun stopLocationUpdates() {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }
}
