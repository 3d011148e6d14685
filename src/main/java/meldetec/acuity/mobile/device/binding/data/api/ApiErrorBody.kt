/*
 * Decoded error payload of device-binding calls; only the error field must be present.
 */
package meldetec.acuity.mobile.device.binding.data.api

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ApiErrorBody(val httpStatus: String? = null, val message: String? = null, val error: String)
