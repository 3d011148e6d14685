package meldetec.acuity.mobile.device.binding.data.api.request

import androidx.annotation.Keep
import meldetec.acuity.mobile.device.binding.domain.usecase.AppInstallationUseCase
import kotlinx.serialization.Serializable

/**
 * Payload sent to validate an app assertion operation
 *
 * @param encryptedPayload The encrypted payload containing the assertion object.
 * @param metadata additional information about the operation
 */
@Serializable
@Keep
public data class AppAssertionRequest(
    public val encryptedPayload: String,
    public val metadata: AppInstallationUseCase.Metadata,
)
