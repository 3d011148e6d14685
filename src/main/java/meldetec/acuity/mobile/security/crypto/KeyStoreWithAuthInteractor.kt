package meldetec.acuity.mobile.security.crypto

import androidx.biometric.BiometricPrompt

/**
 * Interface class for encrypt/decrypt operations using a key-store that requires
 * biometric authentication through a [BiometricPrompt.CryptoObject].
 *
 * Recreating the key-store means calling the function [recreateKeyStore], which destroys the
 * existing key-store and initializes a replacement.
 */
interface KeyStoreWithAuthInteractor {

    /**
     * Whatever the old key-store held is discarded with it. In the biometric implementation,
     * allowInsecureKeys goes straight to the replacement's initialisation, and decrypt and encrypt
     * throw until a key-store is initialised.
     */
    fun recreateKeyStore(allowInsecureKeys: Boolean)

    /**
     * Decrypts a [ByteArray] with the key-store, which may require the user to authenticate.
     * @param ciphertext This is the cipher text [ByteArray] to be decrypted by the key-store.
     * @param cryptoObject The [BiometricPrompt.CryptoObject] used to authorize the operation.
     * @param callback Receives the plaintext, an authentication request or a failure.
     */
    fun decryptData(
        ciphertext: ByteArray,
        cryptoObject: BiometricPrompt.CryptoObject?,
        callback: KeystoreUserAuthCallbackWrapper
    )

    /**
     * Encrypts a [ByteArray] with the key-store.
     * @param plaintext This is the plaintext [ByteArray] to be encrypted by the key-store.
     * @return The [ByteArray] of the encrypted [ByteArray] plaintext.
     */
    fun encryptData(plaintext: ByteArray): ByteArray
}
