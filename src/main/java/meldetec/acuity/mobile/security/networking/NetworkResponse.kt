/*
 * Holds a response's status code, message, multi-valued headers and optional body.
 */
package meldetec.acuity.mobile.security.networking

import androidx.annotation.Keep

@Keep
data class NetworkResponse(
    val code: Int,
    val message: String,
    val headers: Map<String, List<String>>,
    val body: String?,
)
