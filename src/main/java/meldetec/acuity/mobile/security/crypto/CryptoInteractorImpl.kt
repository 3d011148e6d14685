/*
 * Combines a KeyRepository with the Crypto primitives to derive session keys, encrypt, decrypt and
 * sign. Each method is wrapped in runCatching, so any exception, including one raised by
 * getOrThrow on a failed Result, comes back as a failed Result. Key derivation picks the device EC
 * key pair and the server public key by operation. REGISTER creates and stores a fresh pair and
 * pairs it with the pre-shared server key. VERIFY and ecdsaSign read a pair that must already be
 * stored, such as one written by a REGISTER call.
 */
package meldetec.acuity.mobile.security.crypto

import android.util.Log
import meldetec.acuity.cordova.plugins.observability.InstanaAnalytics
import meldetec.acuity.cordova.plugins.observability.model.InstanaEvent
import meldetec.acuity.mobile.device.binding.domain.repository.KeyRepository
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Implementation of [CryptoInteractor]
 */
internal class CryptoInteractorImpl(
    private val keyRepository: KeyRepository,
    private val crypto: Crypto,
) : CryptoInteractor {

    override fun deriveSessionSymmetricKey(operation: CryptoInteractor.Operation): Result<CryptoInteractor.SymKeyResponse> =
        runCatching {
            val ecKeyPair = when (operation) {
                CryptoInteractor.Operation.REGISTER ->
                    crypto.generateECKeyPair().also {
                        // The new pair must be stored before it is used. On failure, the error is
                        // reported to analytics and rethrown, so no key is derived from an unsaved
                        // pair.
                        keyRepository.storeDeviceKeyPair(it).onFailure { error ->
                            InstanaAnalytics.reportEvent(
                                "deriveSessionSymmetricKey",
                                InstanaEvent(
                                    "CryptoInteractor",
                                    "WriteECKeyPair",
                                    "NativeAndroidApp",
                                    "Write_ECKeyPair_Failed",
                                    System.currentTimeMillis(),
                                    0L,
                                    "NATIVE_ANDROID_APP",
                                    "Unable to write ECKeyPair to file - " + error.message,
                                ),
                            )
                            throw error
                        }.getOrThrow()
                        Log.d(CryptoInteractorImpl::class.java.simpleName, "File created successfully")
                    }
                CryptoInteractor.Operation.VERIFY -> keyRepository.ecKeyPair.getOrThrow()
            }

            val pubkey = when (operation) {
                CryptoInteractor.Operation.REGISTER -> keyRepository.preSharedServerPublicKey.getOrThrow()
                CryptoInteractor.Operation.VERIFY -> keyRepository.serverPublicKey.getOrThrow()
            }

            // Key agreement between the device private key and the chosen server public key. Its
            // SHA-256 hash is returned alongside the key itself.
            val symmetricKey =
                crypto.generateAesSymmetricKey(ecKeyPair.privateKey, pubkey).getOrThrow()

            val hashedSymmetricKey = crypto.generateSha256Hash(symmetricKey).getOrThrow()
            // Returns both public keys together with the byte lengths of the device private key
            // and of the server public key.
            CryptoInteractor.SymKeyResponse(
                symmetricKey,
                hashedSymmetricKey,
                ecKeyPair.publicKey,
                pubkey,
                ecKeyPair.privateKey.size,
                pubkey.size,
            )
        }

    override fun decryptDataWithAES(cipherTextWithInitVector: ByteArray, key: ByteArray): Result<ByteArray> =
        runCatching {
            // The first AES_CBC_IV_SIZE (16) bytes are the IV and the rest is ciphertext. For
            // example, a 48-byte input splits into a 16-byte IV and 32 bytes of ciphertext. Input
            // shorter than 16 bytes is passed on as a short IV with an empty ciphertext.
            val cipherText = cipherTextWithInitVector.drop(Crypto.AES_CBC_IV_SIZE)
                .toByteArray()
            val initVector = cipherTextWithInitVector.take(Crypto.AES_CBC_IV_SIZE)
                .toByteArray()
            crypto.decrypt(cipherText, key, initVector).getOrThrow()
        }

    override fun encryptDataWithAES(plaintext: ByteArray, key: ByteArray): Result<CryptoInteractor.EncryptionResponse> =
        runCatching {
            // A fresh random IV is drawn on every call, so encrypting the same plaintext twice
            // gives different output.
            val initVector =
                crypto.generateRandomBytes(Crypto.AES_CBC_IV_SIZE).getOrThrow()

            val cipher = crypto.encrypt(plaintext, key, initVector).getOrThrow()

            // cipher carries the IV prepended to the ciphertext, so decryptDataWithAES can split
            // it again. The IV is also returned on its own.
            CryptoInteractor.EncryptionResponse(initVector + cipher, initVector)
        }

    override fun ecdsaSign(headers: Map<String, String>, body: ByteArray): Result<ByteArray> =
        runCatching {
            val ecKeyPair = keyRepository.ecKeyPair.getOrThrow()

            // The signed message is the headers encoded as a JSON object in UTF-8, followed
            // directly by the raw body. A verifier must rebuild exactly these bytes, including the
            // order in which the map iterates its headers.
            val serializedHeaders = Json.encodeToString(headers).toByteArray()
            val message = serializedHeaders.plus(body)

            crypto.sign(message, ecKeyPair.privateKey).getOrThrow()
        }
}
