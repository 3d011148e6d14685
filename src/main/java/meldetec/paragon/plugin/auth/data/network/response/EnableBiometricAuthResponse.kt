package meldetec.paragon.plugin.auth.data.network.response

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * EnableBiometricAuthResponse
 *
 */
@Serializable
@Keep
data class EnableBiometricAuthResponse(
    val cipherText: String
)
