/*
 * Two stateless checks against the given Context: one tests whether permissions are granted,
 * skipping those not marked required, and one lists disabled location providers.
 */
package meldetec.acuity.mobile.plugins.telemetry.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

// True when every required permission has been granted
fun hasRelevantPermissions(context: Context, permissions: Set<TelemetryPermission>): Boolean {
    return permissions.all {
        // An optional permission passes even when denied, so an empty or all-optional set yields
        // true.
        ContextCompat.checkSelfPermission(context, it.permissionType) == PackageManager.PERMISSION_GRANTED ||
            it.required.not()
    }
}

// Returns the location providers that are currently disabled
fun checkLocationSettings(context: Context): List<String> {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val providers = listOf(
        LocationManager.GPS_PROVIDER,
        LocationManager.NETWORK_PROVIDER,
        LocationManager.PASSIVE_PROVIDER
    )
    // The list is empty when all three providers are enabled.
    return providers.filterNot { manager.isProviderEnabled(it) }
}
