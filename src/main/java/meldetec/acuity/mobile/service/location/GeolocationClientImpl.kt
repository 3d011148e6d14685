/*
 * Adapts a geolocation service to the app's GeolocationClient interface. The two IP lookups report
 * back through callbacks, so they are wrapped as suspend functions that return a Result. The other
 * calls go straight through, and the service's coordinate objects are mapped to the app's own
 * LocationInfo.
 */
package meldetec.acuity.mobile.service.location

import android.location.Location
import meldetec.acuity.mobile.security.location.GeolocationClient
import meldetec.acuity.mobile.security.location.LocationInfo
import meldetec.acuity.mobile.security.location.LocationNotFound
import com.soldato.container.threatcenter.h3.GeoLocationService
import com.soldato.container.threatcenter.h3.H3IndexResultCallback
import com.soldato.container.threatcenter.h3.LocationResultCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class GeolocationClientImpl(private val geoLocationService: GeoLocationService) : GeolocationClient {
    /**
     * Suspends until the service calls one of the two callbacks. A found location becomes a
     * success, and a miss becomes a failure holding LocationNotFound. Callers must inspect the
     * Result, because a miss is not thrown.
     */
    override suspend fun checkIpAndReturnLocation(ipAddress: String): Result<LocationInfo> =
        suspendCancellableCoroutine { continuation ->
            geoLocationService.checkIpAndReturnLocation(
                ipAddress,
                object : LocationResultCallback {
                    // Builds the app's LocationInfo from the library's type of the same name,
                    // copying only latitude and longitude.
                    override fun onLocationFound(locationInfo: com.soldato.container.threatcenter.h3.LocationInfo) {
                        continuation.resume(
                            Result.success(
                                LocationInfo(
                                    latitude = locationInfo.latitude,
                                    longitude = locationInfo.longitude
                                )
                            )
                        )
                    }

                    override fun onLocationNotFound(error: String?) {
                        // orEmpty lets a null error message still produce a LocationNotFound
                        // failure.
                        continuation.resume(Result.failure(LocationNotFound(error.orEmpty())))
                    }
                }
            )
        }

    /**
     * Synchronous pass-through: the service's string is returned unchanged.
     */
    override fun getAllResolutionsWithAltitude(location: Location): String {
        return geoLocationService.getAllResolutionsWithAltitude(location)
    }

    override fun getCoordinatesAtResolution(
        lat: Double,
        lng: Double,
        resolution: Int
    ): LocationInfo {
        // Inside run, this is the service's result, so its lat and lng fields map onto latitude
        // and longitude.
        return geoLocationService.getCoordinatesAtResolution(lat, lng, resolution).run {
            LocationInfo(
                latitude = this.lat,
                longitude = this.lng
            )
        }
    }

    override fun getH3IndexAtResolution(
        lat: Double,
        lng: Double,
        resolution: Int
    ): String {
        return geoLocationService.getH3IndexAtResolution(lat, lng, resolution)
    }

    /**
     * Uses the same callback-to-suspend pattern, but an error string is wrapped in a plain
     * Exception rather than LocationNotFound.
     */
    override suspend fun getH3IndexForIpWithAltitude(ipAddress: String): Result<String> =
        suspendCancellableCoroutine { continuation ->
            geoLocationService.getH3IndexForIpWithAltitude(
                ipAddress,
                object : H3IndexResultCallback {
                    override fun onError(error: String) {
                        continuation.resume(Result.failure(Exception(error)))
                    }

                    override fun onResult(result: String) {
                        continuation.resume(Result.success(result))
                    }
                }
            )
        }

}
