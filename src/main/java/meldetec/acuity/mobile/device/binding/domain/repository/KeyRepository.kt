/*
 * Declares reading and storing of the device key pair and server public keys, each wrapped in
 * Result so callers handle failure through it.
 */
package meldetec.acuity.mobile.device.binding.domain.repository

import meldetec.acuity.mobile.security.crypto.KeyPair

interface KeyRepository {
    val preSharedServerPublicKey: Result<ByteArray>

    val ecKeyPair: Result<KeyPair>

    val serverPublicKey: Result<ByteArray>

    fun storeServerPublicKey(publicKey: ByteArray): Result<Boolean>

    fun storeDeviceKeyPair(keypair: KeyPair): Result<Boolean>
}
