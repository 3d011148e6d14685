/*
 * Describes what biometric authentication needs from the keystore: a private key, an enrollment
 * check and a cipher transformation.
 */
package meldetec.acuity.mobile.security.storage

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException
import java.security.PrivateKey

interface BiometricKeyStoreUtils {

    @get:Throws(KeystoreWrapperException::class)
    val biometricAuthPrivateKey: PrivateKey

    val hasEnrolledBiometrics: Boolean

    val transformation: String
}
