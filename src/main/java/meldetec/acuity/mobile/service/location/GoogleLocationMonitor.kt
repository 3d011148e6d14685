/*
 * Streams device locations from the fused location provider into a shared flow.
 * startLocationUpdates builds a request from the priority use case and the polling interval, then
 * registers a single callback. The callback emits every location it receives into locationFlow,
 * which events exposes to collectors. stopLocationUpdates removes that same callback, so updates
 * stop until the next start.
 */
package meldetec.acuity.mobile.service.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import meldetec.acuity.mobile.security.location.GetLocationPriorityUseCase
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class GoogleLocationMonitor(
    private val locationFlow: MutableSharedFlow<Location>,
    private val fusedLocationProviderClient: FusedLocationProviderClient,
    private val locationPriority: GetLocationPriorityUseCase
) : LocationProvider {

    /**
     * Rebuilt on every startLocationUpdates call and read only there.
     */
    private lateinit var locationRequest: LocationRequest

    /**
     * Used both to emit locations from the callback and to make the registration call.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Kept as one instance so removeLocationUpdates can unregister exactly the callback that was
     * registered.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A result may carry several locations. Each is emitted in its own coroutine on the
            // Default dispatcher, because emit suspends and this callback cannot, so ordering
            // within a batch is not enforced here.
            locationResult.locations.forEach { location ->
                coroutineScope.launch {
                    locationFlow.emit(location)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(): Location {
        // Awaits the Play services Task for the last known location rather than requesting a fresh
        // fix.
        return fusedLocationProviderClient.lastLocation.await()
    }

    override val events: Flow<Location> = locationFlow


    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(locationPollingInterval: Long, context: Context) {
        // Priority is recomputed from the context on each start. Because accurate-location waiting
        // is off, updates may arrive before a precise fix.
        locationRequest =
            LocationRequest.Builder(locationPriority.invoke(context), locationPollingInterval)
                .setWaitForAccurateLocation(false)
                .build()

        coroutineScope.launch {
            // Callbacks are delivered on the main looper; the coroutine only performs the
            // registration call.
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
