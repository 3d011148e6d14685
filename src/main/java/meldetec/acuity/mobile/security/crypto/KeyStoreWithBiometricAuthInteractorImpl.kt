/*
 * Checks the key-store's status before each encrypt or decrypt call, then forwards the call to the
 * injected KeystoreWithAuthWrapper. For decryption it passes an adapter callback. The adapter logs
 * each outcome and converts the library's authentication and failure exceptions into this
 * package's wrapper types before handing them to the caller's callback. recreateKeyStore destroys
 * the key-store and then initializes it again, passing allowInsecureKeys through unchanged.
 */
package meldetec.acuity.mobile.security.crypto

import android.util.Log
import androidx.biometric.BiometricPrompt
import com.soldato.container.DataModels.Exceptions.KeystoreAuthException
import com.soldato.container.DataModels.KeystoreUserAuthCallback
import com.soldato.container.Storage.Keystore.KeystoreErrorCodes
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapper

/**
 * Implementation class for keystore encrypt/decrypt operations using a [BiometricPrompt.CryptoObject] to secure encryption/decryption operations.
 * The keystore needs to be initialized prior to usage of methods in keystore interface.
 * See [KeyStoreWithAuthInteractor]
 */
class KeyStoreWithBiometricAuthInteractorImpl(private val keyStore: KeystoreWithAuthWrapper): KeyStoreWithAuthInteractor {

    /**
     * Log tag used by the adapter callbacks below.
     */
    private val TAG = KeyStoreWithBiometricAuthInteractorImpl::class.simpleName

    /**
     * The status check throws before the wrapper is called. After that, the plaintext, an
     * authentication request or a failure reach the caller only through the callback, never as a
     * return value.
     */
    override fun decryptData(
        ciphertext: ByteArray,
        cryptoObject: BiometricPrompt.CryptoObject?,
        callback: KeystoreUserAuthCallbackWrapper
    ){
        // status id 2 means the keystore is initialised
        if(keyStore.getStatus().id != 2) throw KeyStoreWithBiometricAuthWrapperNotInitialised()

        keyStore.decryptData(
            ciphertext, cryptoObject, object: KeystoreUserAuthCallback {

                override fun onAuthRequired(ex: KeystoreAuthException) {
                    Log.d(TAG, "onAuthRequired: ", ex)
                    // The library exception is rebuilt from its code, message and crypto object,
                    // so the caller receives this package's KeystoreAuthExceptionWrapper instead.
                    callback.onAuthRequired(KeystoreAuthExceptionWrapper(
                        ex.getErrorCode(),
                        ex.getErrorMsg(),
                        ex.getCryptoObject()
                    ))
                }

                override fun onFailure(ex: com.soldato.container.DataModels.Exceptions.KeystoreWrapperException) {
                    Log.e(TAG, "onFailure: ", ex)

                    // Only NO_FINGERPRINTS and INVALID_CIPHER_KEY get their own categories, and
                    // every other code maps to OTHER. All three branches keep the original error
                    // code and message.
                    val e = when(ex.errorCode) {
                        KeystoreErrorCodes.NO_FINGERPRINTS.id -> {
                            KeystoreWrapperException(
                                ex.errorCode,
                                KeystoreWrapperExceptionCategory.NOT_ENROLLED,
                                ex.errorMsg
                            )
                        }
                        KeystoreErrorCodes.INVALID_CIPHER_KEY.id -> {
                            KeystoreWrapperException(
                                ex.errorCode,
                                KeystoreWrapperExceptionCategory.BIOMETRICS_CHANGED,
                                ex.errorMsg
                            )
                        }
                        else -> {
                            // general type error
                            KeystoreWrapperException(
                                ex.errorCode,
                                KeystoreWrapperExceptionCategory.OTHER,
                                ex.errorMsg
                            )
                        }
                    }

                    callback.onFailure(e)
                }

                // The decrypted bytes are passed to the caller's callback unchanged.
                override fun onSuccess(plaintext: ByteArray) {
                    callback.onSuccess(plaintext)
                }

            }
        )
    }

    override fun encryptData(plaintext: ByteArray): ByteArray {
        // Uses the same status check as decryptData, but the wrapper's ciphertext is returned
        // directly and any error from it is not translated.
        if(keyStore.getStatus().id != 2) throw KeyStoreWithBiometricAuthWrapperNotInitialised()
        return keyStore.encryptData(plaintext)
    }

    /**
     * destroy runs before initialize. If initialize throws, the old key-store has already been
     * destroyed.
     */
    override fun recreateKeyStore(allowInsecureKeys: Boolean) {
        keyStore.destroy()
        keyStore.initialize(allowInsecureKeys)
    }
}
