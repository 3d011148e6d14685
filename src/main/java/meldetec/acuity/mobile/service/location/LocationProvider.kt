/*
 * Defines a location source: a stream of fixes, a one-shot current lookup, and start and stop
 * control of periodic updates.
 */
package meldetec.acuity.mobile.service.location

import android.content.Context
import android.location.Location
import kotlinx.coroutines.flow.Flow

interface LocationProvider {
    val events: Flow<Location>

    /**
     * Default polling interval of 30 seconds, given in milliseconds.
     */
    val LOCATION_POLL_INTERVAL: Long
        get() = 30_000L

    suspend fun getCurrentLocation(): Location?
    fun startLocationUpdates(
        locationPollingInterval: Long = LOCATION_POLL_INTERVAL,
        context: Context
    )
    fun stopLocationUpdates()
}
