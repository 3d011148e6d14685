package meldetec.acuity.mobile.security.crypto

import androidx.annotation.Keep

/**
 * Wrapper for the keystore's KeystoreAuthException.
 */
@Keep
data class KeystoreAuthExceptionWrapper(
    val errorCode: Int,
    val errorMsg: String,
    val cryptoObject: Any?,
): Throwable(errorMsg)
