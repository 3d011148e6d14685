/*
 * Detects whether enrolled biometrics changed by trying to set up a decrypt cipher with the stored
 * biometric key. If no biometrics are enrolled, it throws a BiometricServiceError instead of
 * returning a result.
 */
package meldetec.paragon.plugin.auth.domain.usecase

import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Log
import meldetec.acuity.mobile.security.storage.BiometricKeyStoreUtils
import meldetec.paragon.plugin.auth.domain.exception.BiometricError
import meldetec.paragon.plugin.auth.domain.exception.BiometricServiceError
import javax.crypto.Cipher

class HasBiometricsChangedUseCase(private val keyStoreUtils: BiometricKeyStoreUtils) {

    private val TAG = HasBiometricsChangedUseCase::class.simpleName

    fun hasBiometricsChanged(): Boolean {
        // This check runs first, so the key is never probed when nothing is enrolled.
        if (!keyStoreUtils.hasEnrolledBiometrics)
            throw BiometricServiceError(BiometricError.USER_NOT_ENROLLED)
        // An invalidated key means the enrolled biometrics changed since the key was created
        runCatching {
            Cipher.getInstance(keyStoreUtils.transformation)
                .init(Cipher.DECRYPT_MODE, keyStoreUtils.biometricAuthPrivateKey)
        }.exceptionOrNull()?.let { exception ->
            Log.w(TAG, "Exception thrown while determining if biometrics has changed: ${exception.message}")
            // Any other failure during setup is logged and yields false, and so does a setup that
            // succeeds.
            return exception is KeyPermanentlyInvalidatedException
        } ?: return false
    }
}
