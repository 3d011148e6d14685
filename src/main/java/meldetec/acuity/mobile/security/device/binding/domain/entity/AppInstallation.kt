/*
 * Serializable record of an installed app's id, status string and numeric certificate id.
 */
package meldetec.acuity.mobile.security.device.binding.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AppInstallation(val appId: String, val status: String, val certId: Long)
