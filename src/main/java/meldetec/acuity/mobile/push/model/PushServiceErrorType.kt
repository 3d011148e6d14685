/*
 * Push failure kinds; PushServiceError uses the constant's name as its message.
 */
package meldetec.acuity.mobile.push.model

import androidx.annotation.Keep

@Keep
enum class PushServiceErrorType {
    PUSH_SERVICE_ERROR,
    UNKNOWN,
}
