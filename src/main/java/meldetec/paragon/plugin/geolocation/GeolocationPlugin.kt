/*
 * Exposes location features to a Capacitor web layer. The annotated methods can read the
 * permission states, open the system location settings, ask for the 'location' permission alias,
 * or report the last known position. The location lookups and the priority setting come from
 * services that Koin injects. Each method answers by resolving or rejecting the PluginCall it
 * received. requestGeoInfo does this from a coroutine, after the method has already returned.
 */
package meldetec.paragon.plugin.geolocation

import android.Manifest
import android.content.Intent
import android.provider.Settings
import meldetec.acuity.mobile.security.location.GetLocationPriorityUseCase
import meldetec.acuity.mobile.security.location.LocationInfo
import meldetec.acuity.mobile.security.location.LocationService
import meldetec.paragon.plugin.geolocation.domain.LocationPriority
import com.getcapacitor.JSObject
import com.getcapacitor.PermissionState
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@CapacitorPlugin(
    name = "GeolocationPlugin",
    permissions = [
        Permission(
            alias = "location",
            strings = [
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ]
        )
    ]
)
class GeolocationPlugin : Plugin(), KoinComponent {
    /**
     * Koin resolves this lazily on first read, so a missing binding fails at that access and not
     * when the plugin is constructed.
     */
    private val locationService: LocationService by inject()
    private val getLocationPriority: GetLocationPriorityUseCase by inject()

    @PluginMethod
    fun checkGeoPermission(call: PluginCall) {
        val permissionResult = JSObject()

        // Priority is added only when the 'location' alias is granted. Otherwise the result holds
        // just the permission states.
        if (getPermissionStates()["location"] == PermissionState.GRANTED) {
            val priority = getLocationPriority(context)
            permissionResult.put(
                "Priority",
                LocationPriority.fromValue(priority).name
            )
        }

        // Each alias is written with its state, so the caller sees the permission state whether or
        // not Priority was added.
        getPermissionStates().forEach {
            permissionResult.put(it.key, it.value)
        }

        return call.resolve(permissionResult)
    }

    @PluginMethod
    fun openSettings(call: PluginCall) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        val result = JSObject()
        result.put("result", "open")
        call.resolve(result)
    }

    @PluginMethod
    fun requestGeoInfo(call: PluginCall) {
        // The lookup runs off the calling thread, and the call is answered later from inside this
        // coroutine.
        CoroutineScope(Dispatchers.Default).launch {
            val geoInfo = locationService.getLastKnownLocation()
            if (geoInfo != null) {
                // Whether the location lies in South Africa, or "unknown" if it can't be told
                val inSouthAfrica: Any? = this@GeolocationPlugin.locationService.isLocationInSA(
                    LocationInfo(
                        geoInfo.latitude,
                        geoInfo.longitude,
                        geoInfo.accuracy,
                        geoInfo.altitude,
                        geoInfo.speed
                    )
                ) ?: "unknown"

                // 'za' holds the region check's result, or the string 'unknown' when that check
                // returns null.
                val result = JSObject().apply {
                    put("latitude", geoInfo.latitude)
                    put("longitude", geoInfo.longitude)
                    put("accuracy", geoInfo.accuracy)
                    put("altitude", geoInfo.altitude)
                    put("speed", geoInfo.speed)
                    put("za", inSouthAfrica)
                }

                call.resolve(result)
            } else {
                call.reject("No last known location")
            }
        }
    }

    @PluginMethod
    fun requestGeoPermission(call: PluginCall) {
        // The framework asks for the aliases declared in the annotation and answers the call
        // itself.
        this@GeolocationPlugin.requestPermissions(call)
    }
}
