/*
 * Bridges a LocationProvider to the app's LocationService: while location permissions are granted
 * it starts provider updates, caches each fix as a LocationInfo and re-emits the raw Location on
 * the shared flow exposed as events. Starting and stopping follow the LifecycleOwner, which is
 * registered as an observer during construction. onPause stops provider updates and onResume
 * restarts them only when the shared flow has subscribers. The locationUpdateRunning flag keeps
 * the provider from being started twice. It also checks whether a location lies inside a polygon
 * read from a WKT asset.
 */
package meldetec.acuity.mobile.service.location

import android.content.Context
import android.location.Location
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import meldetec.acuity.mobile.device.permissions.domain.usecase.HasRelevantPermissionsUseCase
import meldetec.acuity.mobile.security.location.LocationInfo
import meldetec.acuity.mobile.security.location.LocationService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.io.WKTReader

class DefaultLocationService(
    private val context: Context,
    private val locationProvider: LocationProvider,
    private val lifecycleOwner: LifecycleOwner,
    val locationFlow: MutableSharedFlow<Location>,
    private val hasRelevantPermissions: HasRelevantPermissionsUseCase
) : LocationService, DefaultLifecycleObserver {

    /**
     * Shared by the observer registration and the update collector; work runs on
     * Dispatchers.Default unless a launch names another dispatcher.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Evaluated on every read, so a permission granted after construction is seen by the next
     * monitorLocationUpdates call.
     */
    private val hasLocationPermissions: Boolean
        get() = hasRelevantPermissions(context, permissions)

    /**
     * Set by each collected fix; getLastKnownLocation returns it before asking the provider.
     */
    var lastKnownLocation: LocationInfo? = null

    private var locationUpdateRunning: Boolean = false

    private var updatesJob: Job? = null

    init {
        // Lifecycle observers must be added on the main thread, so registration runs on the Main
        // dispatcher and completes after the constructor returns.
        coroutineScope.launch(Dispatchers.Main) {
            lifecycleOwner.lifecycle.addObserver(this@DefaultLocationService)
        }
        // Without permission this returns a failure that is only logged; updates then wait for a
        // later onResume that finds subscribers.
        monitorLocationUpdates().onFailure { error ->
            Log.e(DefaultLocationService::class.java.simpleName, error.toString())
        }
    }

    override val events: Flow<Location> = locationFlow

    private fun listenForUpdates() {
        // Cancels any earlier collector so a single coroutine forwards provider events.
        updatesJob?.cancel()
        updatesJob = coroutineScope.launch {
            locationProvider.events.collect { location ->
                lastKnownLocation = LocationInfo(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    accuracy = location.accuracy,
                    altitude = location.altitude,
                    speed = location.speed
                )
                // The cache is updated before the emit, so a subscriber reacting to this Location
                // already sees it in lastKnownLocation.
                locationFlow.emit(location)
            }
        }
    }

    private fun monitorLocationUpdates(): Result<Unit> {
        // Both checks must pass; a call while updates are running returns failure instead of
        // starting the provider again.
        if (hasLocationPermissions && !locationUpdateRunning) {
            locationProvider.startLocationUpdates(context = context)
            listenForUpdates()
            locationUpdateRunning = true
            return Result.success(Unit)
        }

        return Result.failure(Throwable())
    }

    private fun parseWKT(wkt: String): Result<Geometry> {
        // runCatching turns a malformed WKT string into a failure instead of a thrown exception.
        return runCatching {
            val reader = WKTReader()
            reader.read(wkt)
        }
    }

    override suspend fun getLastKnownLocation(): LocationInfo? {
        // A cached fix wins; only when none exists is the provider queried, and that result is not
        // written to the cache.
        return lastKnownLocation ?: run {
            val location = try {
                locationProvider.getCurrentLocation()
            } catch (e: Throwable) {
                Log.e(javaClass.simpleName, "Unable to get current location $e")
                null
            }

            location?.let {
                LocationInfo(
                    latitude = it.latitude,
                    longitude = it.longitude,
                    accuracy = it.accuracy,
                    altitude = it.altitude,
                    speed = it.speed
                )
            }
        }
    }

    override fun isLocationInSA(locationInfo: LocationInfo): Boolean? {
        // The asset is read and parsed again on every call.
        val wktContent = context.assets.open("SAPolygon.wkt").bufferedReader().use { it.readText() }
        val latitude = locationInfo.latitude
        val longitude = locationInfo.longitude
        val factory = GeometryFactory()
        // JTS uses x, y order, so longitude comes first: latitude -26.2, longitude 28.0 becomes
        // Coordinate(28.0, -26.2).
        val coordinate = Coordinate(longitude, latitude)
        val point = factory.createPoint(coordinate)

        // Gives true or false from contains, or null when the WKT cannot be parsed; a point
        // exactly on the polygon boundary gives false.
        return parseWKT(wktContent)
            .fold(onSuccess = { polygon ->
                polygon.contains(point)
            }, onFailure = { error ->
                Log.e(DefaultLocationService::class.java.name, error.toString())
                null
            })
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Restarts only when something collects events; monitorLocationUpdates still skips if
        // updates are running or permissions are missing.
        if (this.locationFlow.subscriptionCount.value > 0) {
            this.monitorLocationUpdates()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Stopping the provider and clearing the flag lets the next onResume start it again.
        if ((this.locationUpdateRunning)) {
             locationProvider.stopLocationUpdates()
            this.locationUpdateRunning = false
        }
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
