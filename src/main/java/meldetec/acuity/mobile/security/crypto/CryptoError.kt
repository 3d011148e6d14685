/*
 * Defines a closed set of singleton throwable errors for crypto failures; being a sealed
 * Throwable, they can travel inside Result and be matched exhaustively.
 */
package meldetec.acuity.mobile.security.crypto

/**
 * class representing crypto related errors.
 */
internal sealed class CryptoError : Throwable() {

    object InvalidKeyLength : CryptoError()
    object InvalidContentLength : CryptoError()
    object InvalidParameterLength : CryptoError()
    object InvalidSaltLength : CryptoError()
    object CouldNotDecryptCipherText : CryptoError()
    object InvalidInitVectorLength : CryptoError()
}
