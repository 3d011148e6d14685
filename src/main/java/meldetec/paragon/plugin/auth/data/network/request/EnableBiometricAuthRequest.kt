package meldetec.paragon.plugin.auth.data.network.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * EnableBiometricAuthRequest
 *
 */
@Serializable
@Keep
data class EnableBiometricAuthRequest(
    val appId: String
)
