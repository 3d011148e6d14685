/*
 * Contract for location access: a suspending last-known lookup that may return null, plus a stream
 * of Location updates.
 */
package meldetec.acuity.mobile.security.location

import android.location.Location
import kotlinx.coroutines.flow.Flow

interface LocationService {

    /**
     * Default covers both coarse and fine location; implementations may override it.
     */
    val permissions: Set<String> get() {
        return setOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        )
    }

    suspend fun getLastKnownLocation(): LocationInfo?

    val events: Flow<Location>

    fun isLocationInSA(locationInfo: LocationInfo): Boolean?
}
