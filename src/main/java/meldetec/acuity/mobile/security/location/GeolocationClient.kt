package meldetec.acuity.mobile.security.location

import android.location.Location

/**
 * Interface for geolocation services and H3 spatial indexing.
 *
 * Provides location-based features including:
 * - H3 spatial indexing for location analysis
 * - IP-based location lookup
 * - Altitude-aware H3 indexing
 */
interface GeolocationClient {
    /**
     * Gets coordinates at a specific H3 resolution.
     *
     * @param lat The latitude value
     * @param lng The longitude value
     * @param resolution The desired H3 resolution
     * @return Coordinates rounded to the target resolution
     */
    fun getCoordinatesAtResolution(lat: Double, lng: Double, resolution: Int): LocationInfo

    /**
     * Gets the H3 index at a specific resolution.
     *
     * @param lat The latitude value
     * @param lng The longitude value
     * @param resolution The desired H3 resolution
     * @return H3 index string at the specified resolution
     */
    fun getH3IndexAtResolution(lat: Double, lng: Double, resolution: Int): String

    /**
     * Gets all H3 resolutions as a single encoded string that includes altitude.
     *
     * @param location Android Location object containing lat, lon, and optionally altitude
     * @return Encoded string of the H3 indexes
     */
    fun getAllResolutionsWithAltitude(location: Location): String

    /**
     * Gets an altitude-aware H3 index string for an IP address.
     *
     * @param ipAddress IP address to geolocate
     * @return Result containing the encoded string or failure
     */
    suspend fun getH3IndexForIpWithAltitude(ipAddress: String): Result<String>

    /**
     * Checks an IP address and returns its geolocation information.
     *
     * @param ipAddress IP address to geolocate
     * @return Result containing the LocationInfo or failure
     */
    suspend fun checkIpAndReturnLocation(ipAddress: String): Result<LocationInfo>
}
