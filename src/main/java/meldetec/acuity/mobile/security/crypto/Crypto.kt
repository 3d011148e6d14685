package meldetec.acuity.mobile.security.crypto

/**
 * utility providing AES encryption and decryption, scrypt key derivation, HOTP generation,
 * EC key agreement, hashing and signing.
 *
 * data is NOT validated by this component as it shall be used to protect any type of data.
 */
interface Crypto {

    /**
     * Expects a 32-byte key and a 16-byte IV.
     */
    fun encrypt(
        plaintext: ByteArray,
        key: ByteArray,
        iv: ByteArray,
    ): Result<ByteArray>

    fun decrypt(
        ciphertext: ByteArray,
        key: ByteArray,
        iv: ByteArray,
    ): Result<ByteArray>

    fun generateRandomBytes(length: Int): Result<ByteArray>

    fun generateScryptKey(
        password: ByteArray,
        salt: ByteArray,
        resultLength: Int,
    ): Result<ByteArray>

    fun generateScryptKey(password: ByteArray, salt: ByteArray): Result<ByteArray>

    fun generateScryptKey(
        password: ByteArray,
        salt: ByteArray,
        cpuCost: Int,
        memoryCost: Int,
        parallelization: Int,
        resultLength: Int,
    ): Result<ByteArray>

    fun generateHOTP(seed: ByteArray, counter: Long): String

    /**
     * Combines a local EC private key with a peer public key to yield AES key bytes.
     */
    fun generateAesSymmetricKey(privateKey: ByteArray, publicKey: ByteArray): Result<ByteArray>

    fun generateSha256Hash(data: ByteArray): Result<ByteArray>

    fun generateECKeyPair(): KeyPair

    fun sign(message: ByteArray, privateKey: ByteArray): Result<ByteArray>

    /**
     * Sizes are in bytes: a 32-byte key is AES-256, and 16 is one AES block.
     */
    companion object {
        const val AES_CBC_KEY_SIZE = 32
        const val AES_CBC_IV_SIZE = 16
        const val SCRYPT_RESULT_KEY_LENGTH = 64
        // scrypt needs about 128 * N * r bytes, so 128 * 16384 * 8 = 16 MiB per derivation.
        const val SCRYPT_CPU_COST_N = 16384
        const val SCRYPT_MEMORY_COST_R = 8
        const val SCRYPT_PARALLELIZATION_P = 1
    }
}
