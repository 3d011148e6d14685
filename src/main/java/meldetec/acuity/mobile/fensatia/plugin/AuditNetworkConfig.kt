/*
 * Holds the base URI onto which audit endpoint paths get appended.
 */
package meldetec.acuity.mobile.fensatia.plugin

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class AuditNetworkConfig(
    val baseUrl: Uri
)
