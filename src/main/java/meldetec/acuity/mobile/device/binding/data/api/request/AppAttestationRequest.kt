package meldetec.acuity.mobile.device.binding.data.api.request

import androidx.annotation.Keep
import meldetec.acuity.mobile.device.binding.domain.usecase.AppInstallationUseCase
import kotlinx.serialization.Serializable

/**
 * Encrypted payload sent to perform app attestation
 * @param devicePubKey the device public key
 * @param encryptedPayload The encrypted payload containing the device attestation object.
 * @param metadata additional information about the operation
 */
@Serializable
@Keep
data class AppAttestationRequest(
    public val devicePubKey: String,
    public val encryptedPayload: String,
    public val metadata: AppInstallationUseCase.Metadata,
)
