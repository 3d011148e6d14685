/*
 * Serializable response holding one encrypted app installation payload string; @Keep stops code
 * shrinking from stripping or renaming it.
 */
package meldetec.acuity.mobile.device.binding.data.api.response

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AppInstallationResponse(val encryptedAppInstPayload: String)
