package meldetec.acuity.mobile.security.utils

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException
import java.security.PrivateKey

/**
 * Interface for utilities to interact with the Android Keystore.
 */
interface KeystoreUtilsWrapper {
    /**
     * Gets a private key from the keystore using the provided key alias.
     *
     * @param keyAlias The alias of the key to retrieve from the keystore
     * @return The PrivateKey for the alias
     */
    @Throws(KeystoreWrapperException::class)
    fun getPrivateKey(keyAlias: String): PrivateKey

    /**
     * Returns whether the device has a biometric sensor.
     *
     * @return true if the device has a biometric sensor, false otherwise
     */
    fun hasBiometricSensor(): Boolean

    /**
     * Returns whether the user has enrolled any biometric credentials.
     */
    val hasEnrolledBiometrics: Boolean
}
