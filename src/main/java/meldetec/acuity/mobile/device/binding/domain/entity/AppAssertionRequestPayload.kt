package meldetec.acuity.mobile.device.binding.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * App Assertion request payload model
 */
@Keep
@Serializable
internal data class AppAssertionRequestPayload(
    val deviceCharacteristics: String,
    val supportIta: Boolean
)
