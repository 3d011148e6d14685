/*
 * Maps the Play services location priority constants to named entries, so an integer priority can
 * be reported by name. fromValue returns PRIORITY_UNKNOWN for any integer that matches no entry.
 */
package meldetec.paragon.plugin.geolocation.domain

import com.google.android.gms.location.Priority

enum class LocationPriority(val value: Int?) {
    PRIORITY_HIGH_ACCURACY(Priority.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(Priority.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(Priority.PRIORITY_LOW_POWER),
    PRIORITY_PASSIVE(Priority.PRIORITY_PASSIVE),
    PRIORITY_UNKNOWN(null);

    companion object {
        fun fromValue(value: Int) =
            entries.firstOrNull { it.value == value } ?: PRIORITY_UNKNOWN
    }
}
