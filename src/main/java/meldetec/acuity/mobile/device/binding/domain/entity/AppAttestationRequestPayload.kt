/*
 * Serializable attestation request body; certId may be null, while every other field must be
 * present.
 */
package meldetec.acuity.mobile.device.binding.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AppAttestationRequestPayload(
    val certId: Long?,
    val deviceCharacteristics: String,
    val deviceInfo: RegistrationDeviceInfo,
    val supportIta: Boolean
)
