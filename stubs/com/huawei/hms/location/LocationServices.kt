// Stand-in for HMS Location Kit (com.huawei.hms.location): no Huawei services here, so the client has no location and sends no updates.
package com.huawei.hms.location

import android.content.Context
import android.location.Location
import android.os.Looper
import com.huawei.hmf.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient()
}

class FusedLocationProviderClient internal constructor() {
    /**
     * Fails at once, as do both update calls, where the HMS client returns the device's last known
     * location.
     */
    val lastLocation: Task<Location>
        get() = Task.failed(IllegalStateException("Huawei Mobile Services are not available"))

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> =
        Task.failed(IllegalStateException("Huawei Mobile Services are not available"))

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> =
        Task.failed(IllegalStateException("Huawei Mobile Services are not available"))
}

class LocationRequest {
    var interval: Long = 0
        private set
    var priority: Int = 0
        private set

    fun setInterval(interval: Long) = apply { this.interval = interval }
    fun setPriority(priority: Int) = apply { this.priority = priority }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class LocationResult(val locations: List<Location>)
