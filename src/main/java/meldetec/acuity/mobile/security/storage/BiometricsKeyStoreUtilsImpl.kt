/*
 * Answers the biometric keystore queries by delegating to a KeystoreUtilsWrapper, with the key
 * alias and transformation taken from shared Strings constants.
 */
package meldetec.acuity.mobile.security.storage

import meldetec.acuity.mobile.security.utils.KeystoreUtilsWrapper
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException
import com.soldato.container.Security.Strings
import java.security.PrivateKey

class BiometricsKeyStoreUtilsImpl(
    private val keystoreUtilsWrapper: KeystoreUtilsWrapper
) : BiometricKeyStoreUtils {

    override val biometricAuthPrivateKey: PrivateKey
        /**
         * Each read asks the wrapper again, and a KeystoreWrapperException from it propagates to
         * the caller.
         */
        @Throws(KeystoreWrapperException::class)
        get() = keystoreUtilsWrapper.getPrivateKey(Strings.MASTER_KEY_USERAUTH_FINGER)

    override val hasEnrolledBiometrics: Boolean
        get() = keystoreUtilsWrapper.hasEnrolledBiometrics

    override val transformation: String
        get() = Strings.RSA_TRANSFORMATION

}
