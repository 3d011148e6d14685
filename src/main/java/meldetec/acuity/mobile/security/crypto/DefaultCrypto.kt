/*
 * Validates inputs for AES encryption and decryption, EC key agreement and signing, scrypt key
 * derivation, SHA-256 hashing, random bytes and HOTP codes, then hands the work to the injected
 * CryptoWrapper or OTPWrapper. Most methods return a Result. A rejected input becomes a
 * CryptoError failure without ever reaching the wrapper, and a wrapper's return value is wrapped
 * as success. The class holds no state besides the two wrappers and the fixed HOTP length, so its
 * methods can be called in any order.
 */
package meldetec.acuity.mobile.security.crypto

import com.soldato.container.Security.CryptoWrapper
import com.soldato.container.Security.HmacAlgorithm
import com.soldato.container.Security.otp.OTPWrapper

/**
 * A default [Crypto] implementation.
 * Delegates to [CryptoWrapper] underneath
 */
class DefaultCrypto(
    private val cryptoWrapper: CryptoWrapper,
    private val otpWrapper: OTPWrapper
) : Crypto {

    //HOTP config
    private val HOTP_LENGTH = 8

    /**
     * Checks run top to bottom and the first match wins, so an empty ciphertext with an empty key
     * reports InvalidContentLength, not InvalidKeyLength. Only zero lengths are rejected here, and
     * any other length goes to the wrapper.
     */
    override fun decrypt(
        ciphertext: ByteArray,
        key: ByteArray,
        iv: ByteArray
    ): Result<ByteArray> {
        return when {
            ciphertext.isEmpty() -> {
                Result.failure(CryptoError.InvalidContentLength)
            }
            key.isEmpty() -> {
                Result.failure(CryptoError.InvalidKeyLength)
            }
            iv.isEmpty() -> {
                Result.failure(CryptoError.InvalidInitVectorLength)
            }
            else -> {
                // decryptAes signals failure by returning null, which the elvis operator turns
                // into CouldNotDecryptCipherText. The return inside the elvis exits the method
                // with that failure directly.
                cryptoWrapper.decryptAes(ciphertext, key, iv)?.let {
                    Result.success(it)
                } ?: return Result.failure(CryptoError.CouldNotDecryptCipherText)

            }
        }
    }

    /**
     * Uses the same order of checks as decrypt, but the wrapper's ciphertext is wrapped as success
     * with no null case. An exception thrown by encryptAes is not caught and reaches the caller.
     */
    override fun encrypt(
        plaintext: ByteArray,
        key: ByteArray,
        iv: ByteArray
    ): Result<ByteArray> {
        return when {
            plaintext.isEmpty() -> {
                Result.failure(CryptoError.InvalidContentLength)
            }
            key.isEmpty() -> {
                Result.failure(CryptoError.InvalidKeyLength)
            }
            iv.isEmpty() -> {
                Result.failure(CryptoError.InvalidInitVectorLength)
            }
            else -> {
                val result = cryptoWrapper.encryptAes(plaintext, key, iv)
                Result.success(result)
            }
        }
    }

    /**
     * If either key is empty the result is InvalidKeyLength. Otherwise the private key and the
     * public key go to deriveECSessionSymKey in that order, and its bytes become the success
     * value.
     */
    override fun generateAesSymmetricKey(
        privateKey: ByteArray,
        publicKey: ByteArray
    ): Result<ByteArray> {
        return if (privateKey.isEmpty() || publicKey.isEmpty()) {
            Result.failure(CryptoError.InvalidKeyLength)
        } else {
            val result = cryptoWrapper.deriveECSessionSymKey(privateKey, publicKey)
            Result.success(result)
        }
    }

    /**
     * Returns a KeyPair directly rather than a Result. The wrapper's private and public bytes are
     * copied into an ECKeyPair field by field, and anything the wrapper throws propagates to the
     * caller.
     */
    override fun generateECKeyPair(): KeyPair {
        val bytesKeyPair = cryptoWrapper.generateECKeyPair()
        return ECKeyPair(bytesKeyPair.privateKey, bytesKeyPair.publicKey)
    }

    /**
     * There are no input checks and no Result. The seed and counter pass unchanged to the OTP
     * wrapper, along with HmacSHA1 and HOTP_LENGTH, which is 8.
     */
    override fun generateHOTP(seed: ByteArray, counter: Long): String {
        return otpWrapper.generateHOTP(
            seed,
            counter,
            HmacAlgorithm.HmacSHA1,
            HOTP_LENGTH
        )
    }

    /**
     * A length of 0 or below, such as 0 or -1, fails with InvalidContentLength. A length of 16
     * asks the wrapper for 16 random bytes.
     */
    override fun generateRandomBytes(length: Int): Result<ByteArray> {
        return if (length <= 0) {
            Result.failure(CryptoError.InvalidContentLength)
        } else {
            Result.success(cryptoWrapper.getRandomBytes(length))
        }
    }

    /**
     * Unlike the two-argument overload, this one also requires resultLength above 0. The password
     * is checked first, then the salt, then the length.
     */
    override fun generateScryptKey(
        password: ByteArray,
        salt: ByteArray,
        resultLength: Int
    ): Result<ByteArray> {
        return when {
            password.isEmpty() -> {
                Result.failure(CryptoError.InvalidContentLength)
            }
            salt.isEmpty() -> {
                Result.failure(CryptoError.InvalidSaltLength)
            }
            resultLength <= 0 -> {
                Result.failure(CryptoError.InvalidKeyLength)
            }
            else -> {
                val result = cryptoWrapper.generateScryptKey(
                    password,
                    salt,
                    resultLength
                )
                Result.success(result)
            }
        }
    }

    /**
     * Only the password and salt are checked here. Every other scrypt setting is left to the
     * wrapper's two-argument overload.
     */
    override fun generateScryptKey(password: ByteArray, salt: ByteArray): Result<ByteArray> {
        return when {
            password.isEmpty() -> {
                Result.failure(CryptoError.InvalidContentLength)
            }
            salt.isEmpty() -> {
                Result.failure(CryptoError.InvalidSaltLength)
            }
            else -> {
                val result = cryptoWrapper.generateScryptKey(password, salt)
                Result.success(result)
            }
        }
    }

    override fun generateScryptKey(
        password: ByteArray,
        salt: ByteArray,
        cpuCost: Int,
        memoryCost: Int,
        parallelization: Int,
        resultLength: Int
    ): Result<ByteArray> {
        return when {
            password.isEmpty() -> {
                Result.failure(CryptoError.InvalidContentLength)
            }
            salt.isEmpty() -> {
                Result.failure(CryptoError.InvalidSaltLength)
            }
            // The three costs are checked together, before the result length. So cpuCost 1,
            // memoryCost 1, parallelization 0 and resultLength 0 fail with InvalidParameterLength,
            // not InvalidKeyLength.
            cpuCost <= 0 || memoryCost <= 0 || parallelization <= 0 -> {
                Result.failure(CryptoError.InvalidParameterLength)
            }
            resultLength <= 0 -> {
                Result.failure(CryptoError.InvalidKeyLength)
            }
            else -> {
                val result = cryptoWrapper.generateScryptKey(
                    password,
                    salt,
                    cpuCost,
                    memoryCost,
                    parallelization,
                    resultLength
                )
                Result.success(result)
            }
        }
    }

    /**
     * Empty data is rejected with InvalidContentLength rather than hashed. Any non-empty input
     * goes to getSHA256Hash.
     */
    override fun generateSha256Hash(data: ByteArray): Result<ByteArray> {
        return if (data.isEmpty()) {
            Result.failure(CryptoError.InvalidContentLength)
        } else {
            Result.success(cryptoWrapper.getSHA256Hash(data))
        }
    }

    /**
     * An empty message fails before the key is checked. When both are non-empty, the wrapper's
     * signature bytes become the success value.
     */
    override fun sign(message: ByteArray, privateKey: ByteArray): Result<ByteArray> {
        return when {
            message.isEmpty() -> {
                Result.failure(CryptoError.InvalidContentLength)
            }
            privateKey.isEmpty() -> {
                Result.failure(CryptoError.InvalidKeyLength)
            }
            else -> {
                // The wrapper takes the message first and the key second, as this method does.
                val result = cryptoWrapper.ecdsaSign(message, privateKey)
                Result.success(result)
            }
        }
    }
}
