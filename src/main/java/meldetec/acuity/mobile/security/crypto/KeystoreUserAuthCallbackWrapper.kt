package meldetec.acuity.mobile.security.crypto

/**
 * Result callback for a keystore decrypt: success carries the key bytes; onAuthRequired means user
 * authentication must happen before decryption continues.
 */
interface KeystoreUserAuthCallbackWrapper {
    /**
     * Keystore successfully decrypted the ByteArray containing the requested key.
     */
    fun onSuccess(plaintext: ByteArray)
    /**
     * An error occurred when attempting to decrypt the ByteArray. An exception has been received back:
     * [ex] - the [KeystoreWrapperException]
     */
    fun onFailure(ex: KeystoreWrapperException)
    /**
     * The Keystore needs the user to authenticate before it can continue; [ex] describes
     * the required authentication.
     */
    fun onAuthRequired(ex: KeystoreAuthExceptionWrapper)
}
