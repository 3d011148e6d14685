/*
 * Holds an outgoing request's URI, optional params and headers, and method as one serializable
 * value; the method defaults to GET when omitted but can still be null.
 */
package meldetec.acuity.mobile.security.networking

import android.net.Uri
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class RequestData(
    @Serializable(with = UriSerializer::class) val url: Uri,
    val params: Map<String, String>? = null,
    @Serializable(with = HeadersMapSerializer::class) val headers: Map<String, String>? = null,
    val method: HTTPMethod? = HTTPMethod.GET
)
