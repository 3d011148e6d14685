/*
 * Implements KeystoreUtilsWrapper by forwarding each call to the static helpers KeystoreUtils and
 * KeystoreUtils23, passing the held Context only to the biometric checks.
 */
package meldetec.acuity.mobile.security.utils

import android.content.Context
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException
import com.soldato.container.Storage.Keystore.KeystoreUtils
import com.soldato.container.Storage.Keystore.KeystoreUtils23
import java.security.PrivateKey

class KeystoreUtilsWrapperImpl(
    private val context: Context
) : KeystoreUtilsWrapper {

    /**
     * Re-evaluated on every read, because the getter calls through each time instead of caching a
     * value.
     */
    override val hasEnrolledBiometrics: Boolean
        get() = KeystoreUtils23.hasEnrolledBiometrics(context)

    @Throws(KeystoreWrapperException::class)
    override fun getPrivateKey(keyAlias: String): PrivateKey {
        return KeystoreUtils.getPrivateKey(keyAlias)
    }

    override fun hasBiometricSensor(): Boolean {
        return KeystoreUtils23.hasBiometricSensor(context)
    }
}
