/*
 * Represents a keystore failure as a throwable carrying a numeric code, category and message.
 */
package meldetec.acuity.mobile.security.crypto

import androidx.annotation.Keep

@Keep
data class KeystoreWrapperException(
    val errorCode: Int,
    val category: KeystoreWrapperExceptionCategory,
    val errorMsg: String
): Throwable(errorMsg)
