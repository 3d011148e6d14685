/*
 * Bundles two key storage files with a pre-shared server public key string.
 */
package meldetec.acuity.mobile.device.binding.domain.repository

import androidx.annotation.Keep
import java.io.File

@Keep
data class KeyConfig(
    val ecKeyPairFile: File,
    val serverPublicKeyFile: File,
    val preSharedServerPublicKey: String
)
