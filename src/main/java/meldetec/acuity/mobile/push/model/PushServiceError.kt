/*
 * Push failure as a Throwable whose message is the error type's name, with an optional cause and
 * HTTP status.
 */
package meldetec.acuity.mobile.push.model

import androidx.annotation.Keep

@Keep
data class PushServiceError(
    val errorType: PushServiceErrorType,
    val httpStatusCode: Int? = null,
    val error: Throwable? = null
) : Throwable(errorType.name, error)
