/*
 * Pairs an Android permission string with whether hasRelevantPermissions must see it granted.
 */
package meldetec.acuity.mobile.plugins.telemetry.helpers

import androidx.annotation.Keep

@Keep
data class TelemetryPermission(
    val permissionType: String,
    val required: Boolean
)
