/*
 * Keeps the device EC key pair and the server public key in SecureFileStorage at paths taken from
 * KeyConfig. The key pair is stored as Gson JSON in UTF-8 bytes, and the server key as raw bytes.
 * Reading the server key falls back to the Base64-decoded pre-shared key when no file exists yet.
 * A failed server-key write also deletes the stored key pair file.
 */
package meldetec.acuity.mobile.device.binding.data.repository

import meldetec.acuity.mobile.device.binding.domain.repository.KeyConfig
import meldetec.acuity.mobile.device.binding.domain.repository.KeyRepository
import meldetec.acuity.mobile.security.crypto.Crypto
import meldetec.acuity.mobile.security.crypto.ECKeyPair
import meldetec.acuity.mobile.security.crypto.KeyPair
import meldetec.acuity.mobile.security.storage.SecureFileStorage
import meldetec.acuity.mobile.security.storage.SecureFileStoreError
import com.google.api.client.util.Base64
import com.google.gson.Gson
import java.io.FileNotFoundException

internal class KeyRepositoryImpl(
    private val crypto: Crypto,
    private val secureFileStorage: SecureFileStorage,
    private val keyConfig: KeyConfig,
) : KeyRepository {

    private val gson = Gson()

    /**
     * Reads the bytes as UTF-8 text and parses them as ECKeyPair; any Gson exception becomes a
     * failure instead of being thrown.
     */
    private fun deserializeEcKeyPair(byteArray: ByteArray): Result<ECKeyPair> {
        return runCatching {
            val strObj = byteArray.decodeToString()
            return@runCatching gson.fromJson(strObj, ECKeyPair::class.java)
        }
    }

    /**
     * Gson serializes the runtime class of keyPair, while reading always parses as ECKeyPair, so
     * only ECKeyPair-shaped data reads back fully.
     */
    private fun serializeEcKeyPair(keyPair: KeyPair): ByteArray {
        val strObj = gson.toJson(keyPair)
        return strObj.encodeToByteArray()
    }

    /**
     * map yields a nested Result and getOrElse flattens it, so a file-read failure and a parse
     * failure both surface as a single failure.
     */
    override val ecKeyPair: Result<KeyPair> get() {
        return secureFileStorage
            .readFile(keyConfig.ecKeyPairFile.absolutePath)
            .map { byteArray -> deserializeEcKeyPair(byteArray) }
            .getOrElse { Result.failure(it) }
    }

    override val preSharedServerPublicKey: Result<ByteArray> get() {
        // Decodes the configured Base64 string again on every access; nothing is cached.
        return Result.success(Base64.decodeBase64(keyConfig.preSharedServerPublicKey))
    }

    /**
     * onSuccess and onFailure are inline, so each return exits the getter, and exactly one of them
     * runs.
     */
    override val serverPublicKey: Result<ByteArray> get() {
        secureFileStorage
            .readFile(keyConfig.serverPublicKeyFile.absolutePath)
            .onSuccess {
                return Result.success(it)
            }
            .onFailure { exception ->
                // No stored server key yet: fall back to the pre-shared one
                return if (exception is FileNotFoundException) {
                    Result.success(Base64.decodeBase64(keyConfig.preSharedServerPublicKey))
                } else {
                    Result.failure(exception)
                }
            }
        error("unreachable: both branches above return")
    }

    override fun storeDeviceKeyPair(keypair: KeyPair): Result<Boolean> {
        val encodedData = serializeEcKeyPair(keypair)
        val file = secureFileStorage.writeFile(
            encodedData,
            keyConfig.ecKeyPairFile.absolutePath,
            true
        )
        // getOrThrow throws a write exception instead of returning it; only a false result becomes
        // a SecureFileStoreError failure.
        return if (file.getOrThrow()) {
            Result.success(true)
        } else {
            Result.failure(SecureFileStoreError("Unable to store device keypair"))
        }
    }

    override fun storeServerPublicKey(publicKey: ByteArray): Result<Boolean> {
        val file = secureFileStorage.writeFile(
            publicKey,
            keyConfig.serverPublicKeyFile.absolutePath,
            true
        )
        // A write exception is thrown here, not returned, so the key pair is deleted only when the
        // write reports false.
        if (file.getOrThrow()) {
            return Result.success(true)
        }
        // Storing the server key failed, so the device key pair is removed as well
        return if (secureFileStorage.deleteFile(keyConfig.ecKeyPairFile.absolutePath)
                .getOrThrow()
        )
            // The failure message records whether deleting the key pair succeeded; a delete
            // exception is thrown from getOrThrow instead.
            Result.failure(SecureFileStoreError("Unable to store server public key"))
        else
            Result.failure(SecureFileStoreError("Unable to reset ec key pairs on server public key store failure"))
    }
}
