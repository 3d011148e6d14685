package meldetec.acuity.mobile.security.crypto

/**
 * Sealed: every implementation lives in this package, so a when over it can be exhaustive.
 */
sealed interface KeyPair {

    //EC private key bytes
    val privateKey: ByteArray

    //EC public key bytes
    val publicKey: ByteArray
}
