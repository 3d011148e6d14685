/*
 * Holds the title, message and button text for a permission explanation.
 */
package meldetec.acuity.mobile.plugins.telemetry.helpers

import androidx.annotation.Keep

@Keep
data class PermissionRationale(
    val title: String,
    val message: String,
    val positiveButtonText: String
)
