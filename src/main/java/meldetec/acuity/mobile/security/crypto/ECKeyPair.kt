package meldetec.acuity.mobile.security.crypto

import androidx.annotation.Keep

/**
 * EC Keypair.
 * The keys are contained within Private and Public byte arrays.
 */
@Keep
data class ECKeyPair(
    override val privateKey: ByteArray,
    override val publicKey: ByteArray
): KeyPair {

    // Compare key contents rather than array references
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ECKeyPair

        if (!privateKey.contentEquals(other.privateKey)) return false
        return publicKey.contentEquals(other.publicKey)
    }

    override fun hashCode(): Int {
        // Consistent with equals: content-equal pairs hash alike. Changing an array's contents
        // later changes the hash, which breaks lookups in hashed collections.
        return privateKey.contentHashCode() * 31 + publicKey.contentHashCode()
    }
}
