/*
 * Declares higher-level crypto operations, each returning a Result: deriving a session symmetric
 * key for a register or verify flow, AES encryption and decryption, and signing request headers
 * with a body.
 */
package meldetec.acuity.mobile.security.crypto

/**
 * utility providing crypto functionality.
 */
interface CryptoInteractor {

    fun deriveSessionSymmetricKey(operation: Operation): Result<SymKeyResponse>

    /**
     * The input is read as the IV followed by the ciphertext, which is the layout
     * encryptDataWithAES returns in cipher.
     */
    fun decryptDataWithAES(cipherTextWithInitVector: ByteArray, key: ByteArray): Result<ByteArray>

    fun encryptDataWithAES(plaintext: ByteArray, key: ByteArray): Result<EncryptionResponse>

    fun ecdsaSign(headers: Map<String, String>, body: ByteArray): Result<ByteArray>

    enum class Operation { REGISTER, VERIFY }

    data class SymKeyResponse(
        val key: ByteArray,
        val hashedKey: ByteArray,
        val devicePubKey: ByteArray,
        val serverPubkey: ByteArray,
        val privKeyLength: Int,
        val pubKeyLength: Int,
    )

    data class EncryptionResponse(
        val cipher: ByteArray,
        val iv: ByteArray,
    )
}
