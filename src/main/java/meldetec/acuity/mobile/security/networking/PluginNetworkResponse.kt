/*
 * Holds an HTTP response's status, multi-valued headers, URL, optional body and error flag as one
 * serializable value.
 */
package meldetec.acuity.mobile.security.networking

import androidx.annotation.Keep
import java.net.URL
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class PluginNetworkResponse(val status: Int, val headers: Map<String, List<String>>, @Serializable(with = URLSerializer::class) val url: URL, val data: String?, val error: Boolean)
