/*
 * Asks the server's /trace endpoint, without signing, for the public IP and returns the decoded ip
 * field. It returns null when the call fails, the status is not 200, the body is missing or
 * decoding fails; failures are logged.
 */
package meldetec.acuity.mobile.security.networking

import android.net.Uri
import android.util.Log
import com.soldato.container.Security.Strings
import kotlinx.serialization.json.Json

internal class NetworkMonitorApiImpl(
  private val networkClient: NetworkClient
): NetworkMonitorApi {
  override suspend fun fetchGlobalIpAddress(): String? {
    return networkClient.get(
      url = Uri.parse(Strings.SERVER_HOST).buildUpon().path("/trace").build(),
      signRequest = false
    ).run {
      onFailure {
        Log.e(this@NetworkMonitorApiImpl.javaClass.name, it.message ?: "")
      }.getOrNull()?.takeIf { response ->
        response.code == 200 && response.body != null
      }?.let { response ->
        runCatching {
          // Default Json rejects unknown keys, so a body with extra fields fails here and yields
          // null.
          Json.decodeFromString(TraceResponse.serializer(), string = response.body.orEmpty())
        }.onFailure {
          Log.e(this@NetworkMonitorApiImpl.javaClass.name, it.message ?: "")
        }.getOrNull()
      }?.ip
    }
  }
}
