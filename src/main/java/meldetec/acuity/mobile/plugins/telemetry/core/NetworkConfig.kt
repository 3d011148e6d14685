/*
 * Base Uri handed to the telemetry API; @Keep preserves it through shrinking.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class NetworkConfig(
    val baseUri: Uri
)
