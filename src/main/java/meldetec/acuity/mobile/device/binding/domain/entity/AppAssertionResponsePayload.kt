package meldetec.acuity.mobile.device.binding.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * App assertion response payload model
 */
@Keep
@Serializable
internal data class AppAssertionResponsePayload(val status: String)
