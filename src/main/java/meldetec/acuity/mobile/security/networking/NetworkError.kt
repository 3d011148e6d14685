/*
 * An HTTP status code and message, thrown as a Throwable.
 */
package meldetec.acuity.mobile.security.networking

import androidx.annotation.Keep

@Keep
data class NetworkError(
  val statusCode: Int,
  override val message: String
) : Throwable()
