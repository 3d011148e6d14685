/*
 * Sends a JSON POST that enables biometric authentication for this app installation and turns the
 * HTTP outcome into a Result. The installation id goes in the body. The session's bearer token
 * goes in the Authorization header when it is non-empty, and the updatePreferences query flag
 * records whether it was sent. Transport errors pass through unchanged, while HTTP status codes
 * map to BiometricServiceError kinds.
 */
package meldetec.paragon.plugin.auth.data.network.api

import android.net.Uri
import android.util.Log
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.networking.NetworkClient
import meldetec.acuity.mobile.security.networking.SessionRepository
import meldetec.paragon.plugin.auth.NetworkConfig
import meldetec.paragon.plugin.auth.data.network.request.EnableBiometricAuthRequest
import meldetec.paragon.plugin.auth.data.network.response.EnableBiometricAuthResponse
import meldetec.paragon.plugin.auth.domain.exception.BiometricError
import meldetec.paragon.plugin.auth.domain.exception.BiometricServiceError
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class BiometricApiImpl(
    private val networkConfig: NetworkConfig,
    private val networkClient: NetworkClient,
    private val appRepository: AppRepository,
    private val sessionRepository: SessionRepository,
) : BiometricApi {
  private val TAG = BiometricApi::class.simpleName

  override suspend fun enableBiometricAuth(): Result<EnableBiometricAuthResponse> {
    val headers = HashMap<String, String>()
    // Throws rather than returning a failure if the installation cannot be loaded.
    val appInstallation = appRepository.getAppInstallation().getOrThrow()
    val appId = appInstallation.appId

    headers["Content-Type"] = "application/json"
    // Throws if the session holds no token at all; an empty token still proceeds, without
    // authentication.
    val sessionToken = sessionRepository.bearerToken.get()!!
    // Preferences are only updated when a bearer token is available
    val updatePreferences =
        if (sessionToken.isNotEmpty()) {
          headers["Authorization"] = "Bearer $sessionToken"
          true
        } else {
          false
        }

    val enableBiometricAuthUri =
        Uri.parse(networkConfig.baseUri.toString() + ENABLE_BIOMETRIC_AUTH_PATH)
    val uriBuilder = enableBiometricAuthUri.buildUpon()
    // For example, an empty token gives a query of updatePreferences=false.
    uriBuilder.appendQueryParameter("updatePreferences", "$updatePreferences")

    val json = Json

    val request = EnableBiometricAuthRequest(appId = appId)

    val requestBody = json.encodeToString(request)
    val versionResult =
        networkClient.post(
            url = uriBuilder.build(),
            body = requestBody,
            headers = headers)
    // Network-level failures are logged and returned as they are, before any status check.
    versionResult.exceptionOrNull()?.let { throwable ->
      Log.w(TAG, throwable.message, throwable)
      return Result.failure(throwable)
    }
    // A successful call with no response object also ends as UNKNOWN.
    return versionResult.getOrNull()?.let { networkResponse ->
      Log.i(
          TAG,
          "Response from ${enableBiometricAuthUri}: ${networkResponse.code} message: ${networkResponse.message} body:${networkResponse.body}")

      when (networkResponse.code) {
        200 -> {
          // A body that does not decode throws out of this method; a null body is decoded as empty
          // text.
          Result.success(
              json.decodeFromString<EnableBiometricAuthResponse>(networkResponse.body ?: ""))
        }
        409,
        500,
        400 -> {
          Result.failure(BiometricServiceError(BiometricError.BIOMETRIC_SERVICE_ERROR))
        }
        401 -> {
          Result.failure(BiometricServiceError(BiometricError.UNAUTHORISED))
        }
        // Gives the same error kind as 400, 409 and 500.
        404,
        405,
        -> {
          Result.failure(BiometricServiceError(BiometricError.BIOMETRIC_SERVICE_ERROR))
        }
        else -> {
          // Any other code, including other 2xx codes such as 201, gives UNKNOWN.
          Result.failure(BiometricServiceError(BiometricError.UNKNOWN))
        }
      }
    }
        ?: Result.failure(BiometricServiceError(BiometricError.UNKNOWN))
  }

  companion object {
    /**
     * Appended as plain text to the base URI string, so any path already in the base is kept.
     */
    const val ENABLE_BIOMETRIC_AUTH_PATH = "/api/biometric-service/v1/auth/enable"
  }
}
