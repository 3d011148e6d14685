/*
 * Sends app attestation and app assertion requests to the device service and turns each reply into
 * a Result of AppInstallationResponse. Both methods serialize the request to JSON, post it through
 * the injected NetworkClient to a route appended to BASE_URL, then sort the outcome into three
 * cases: transport failure, success on 200, or an AppInstallationError for any other status. They
 * share no mutable state and can be called in any order.
 */
package meldetec.acuity.mobile.device.binding.data.api

import android.net.Uri
import android.util.Log

import meldetec.acuity.mobile.device.binding.data.api.request.AppAssertionRequest
import meldetec.acuity.mobile.device.binding.data.api.request.AppAttestationRequest
import meldetec.acuity.mobile.device.binding.data.api.response.AppInstallationResponse
import meldetec.acuity.mobile.device.binding.domain.api.DeviceServiceApi
import meldetec.acuity.mobile.device.binding.domain.entity.AppInstallationError
import meldetec.acuity.mobile.device.binding.domain.entity.AppInstallationErrorType
import meldetec.acuity.mobile.security.networking.NetworkClient
import meldetec.acuity.mobile.security.networking.NetworkError
import meldetec.acuity.mobile.security.networking.NetworkResponse

import com.soldato.container.Security.Strings

import javax.security.cert.CertificateException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * A missing body or an undecodable body raises an exception out of these methods instead of
 * becoming a failed Result.
 */
class DeviceServiceApiImpl(private val networkClient: NetworkClient) : DeviceServiceApi {

    override suspend fun postAppAssertion(requestBody: AppAssertionRequest): Result<AppInstallationResponse> {
        val requestJson = Json.encodeToString(AppAssertionRequest.serializer(), requestBody)
        val url = Uri.parse("$BASE_URL$APP_ASSERTION_ROUTE")
        val headers = mapOf("Content-Type" to "application/json")

        // The fourth post argument is true here, while attestation passes false.
        val result = networkClient.post(url, requestJson, headers, true)
        Log.i(this::class.java.name, "AppAssertion Response: $result")

        // onFailure is inline, so these returns leave postAppAssertion itself; past this block the
        // Result always holds a success.
        result.onFailure { exception ->
            Log.e(DeviceServiceApiImpl::class.java.name, exception.message ?: "")
            // Only a CertificateException whose message equals Strings.SSL_PINNING_ERR becomes
            // SSL_PINNING_FAILED; other certificate errors pass through unchanged.
            if (exception is CertificateException && exception.message == Strings.SSL_PINNING_ERR) {
                return Result.failure(
                    AppInstallationError(
                        type = AppInstallationErrorType.SSL_PINNING_FAILED,
                        cause = exception
                    )
                )
            } else {
                return Result.failure(exception)
            }
        }

        // Cannot throw, because every failure has already returned above.
        val response: NetworkResponse = result.getOrThrow()

        when (response.code) {
            // Only exactly 200 counts as success; 201 or 204 fall to the else branch as UNKNOWN.
            200 -> {
                return Result.success(
                    Json.decodeFromString(
                        AppInstallationResponse.serializer(),
                        response.body!!
                    )
                )
            }

            // These codes carry an ApiErrorBody whose error value names an AppInstallationErrorType
            // constant; any other value maps to UNKNOWN.
            400, 403, 409 -> {
                // A fresh lenient Json ignores extra keys, so a body with error, message and an
                // extra trace key still decodes; a body without error throws.
                val errorResponse = Json { ignoreUnknownKeys = true }.decodeFromString<ApiErrorBody>(
                    response.body!!
                )
                // The name match is exact and case-sensitive, and a null message becomes an empty
                // string in the NetworkError.
                return Result.failure(
                    AppInstallationError(
                        type = AppInstallationErrorType.values().firstOrNull { it.name == errorResponse.error } ?: AppInstallationErrorType.UNKNOWN,
                        cause = NetworkError(
                            statusCode = response.code,
                            message = errorResponse.message ?: ""
                        )
                    )
                )
            }

            else -> {
                // Other statuses keep the transport's own message and never read the body.
                return Result.failure(
                    AppInstallationError(
                        type = AppInstallationErrorType.UNKNOWN,
                        cause = NetworkError(response.code, response.message)
                    )
                )
            }
        }
    }

    /**
     * Registers a new installation and mirrors postAppAssertion step for step, apart from route
     * and request type.
     */
    override suspend fun postAppAttestation(requestBody: AppAttestationRequest): Result<AppInstallationResponse> {
        val requestJson = Json.encodeToString(AppAttestationRequest.serializer(), requestBody)
        val url = Uri.parse("$BASE_URL$APP_ATTESTATION_ROUTE")
        val headers = mapOf("Content-Type" to "application/json")

        val result = networkClient.post(url, requestJson, headers, false)
        Log.i(this::class.java.name, "AppAttestation Response: $result")

        // As in assertion, the inline lambda's returns exit this method, so only a success gets
        // past this block.
        result.onFailure { exception ->
            Log.e(DeviceServiceApiImpl::class.java.name, exception.message ?: "")
            if (exception is CertificateException && exception.message == Strings.SSL_PINNING_ERR) {
                return Result.failure(
                    AppInstallationError(
                        type = AppInstallationErrorType.SSL_PINNING_FAILED,
                        cause = exception
                    )
                )
            } else {
                return Result.failure(exception)
            }
        }

        val response: NetworkResponse = result.getOrThrow()

        when (response.code) {
            200 -> {
                return Result.success(
                    Json.decodeFromString(
                        AppInstallationResponse.serializer(),
                        response.body!!
                    )
                )
            }

            400, 403, 409 -> {
                // Same lenient decoding: unknown keys are ignored, but the body must be non-null
                // and contain error.
                val errorResponse = Json { ignoreUnknownKeys = true }.decodeFromString<ApiErrorBody>(
                    response.body!!
                )
                return Result.failure(
                    AppInstallationError(
                        type = AppInstallationErrorType.values().firstOrNull { it.name == errorResponse.error } ?: AppInstallationErrorType.UNKNOWN,
                        cause = NetworkError(
                            statusCode = response.code,
                            message = errorResponse.message ?: ""
                        )
                    )
                )
            }

            else -> {
                // The status code stays in the NetworkError, so callers can still tell a 500 from
                // a 404.
                return Result.failure(
                    AppInstallationError(
                        type = AppInstallationErrorType.UNKNOWN,
                        cause = NetworkError(response.code, response.message)
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Parsed once, but each call turns it back into a string, appends the route and parses the
         * result again.
         */
        private val BASE_URL: Uri = Uri.parse(Strings.SERVER_HOST)
        private const val APP_ATTESTATION_ROUTE = "/api/device-service/v1/device-binding/register-app-installation"
        private const val APP_ASSERTION_ROUTE = "/api/device-service/v1/device-binding/verify-app-installation"
    }
}
