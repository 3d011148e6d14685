/*
 * Serializable attestation response body; every field is non-null, so decoding fails if any is
 * missing.
 */
package meldetec.acuity.mobile.device.binding.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AppAttestationResponsePayload(
    val generatedAppId: String,
    val status: String,
    val appServerPublicKey: String,
    val certId: Long
)
