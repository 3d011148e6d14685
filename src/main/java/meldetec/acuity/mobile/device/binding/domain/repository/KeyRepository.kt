package meldetec.acuity.mobile.device.binding.domain.repository

import meldetec.acuity.mobile.security.crypto.KeyPair

/**
 * Each method returns a Result, so failures come back as values for the caller to check.
 */
interface KeyRepository {
    fun getPreSharedServerPublicKey(): Result<String>

    fun getEcKeyPair(): Result<KeyPair>

    fun getServerPublicKey(): Result<ByteArray>

    fun storeServerPublicKey(publicKey: ByteArray): Result<Unit>

    fun storeDeviceKeyPair(keypair: KeyPair): Result<Unit>
}
