/*
 * Sends a push token to the server's registration endpoint as a JSON POST, unless secure storage
 * already holds the same token. Only a 200 or 204 response stores the token, so a later call with
 * that token returns early without a request. Any other status, or a transport failure, is only
 * logged and the call returns normally. Storage is left unchanged in those cases, so a later call
 * tries again.
 */
package meldetec.acuity.mobile.push.service

import android.net.Uri
import android.util.Log
import meldetec.acuity.mobile.push.model.PushServiceError
import meldetec.acuity.mobile.push.model.PushServiceErrorType
import meldetec.acuity.mobile.push.model.RegisterPushTokenRequest
import meldetec.acuity.mobile.security.networking.NetworkClient
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import com.soldato.container.Security.Strings
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PushServiceImpl(
    private val networkClient: NetworkClient,
    private val secureDataStorage: SecureDataStorage
) : PushService {

    override suspend fun registerPushToken(request: RegisterPushTokenRequest) {
        val jsonBody = Json.encodeToString(request)
        val destinationUri = Uri.parse(PUSH_TOKEN_REGISTRATION_PATH)
        val headers = mapOf("Content-Type" to "application/json")
        val token = request.token

        // Skip the call when this token was already registered
        if (secureDataStorage.get(PUSH_TOKEN) == token) {
            return
        }

        // post yields a Result, which fold splits into two branches. A received response of any
        // status goes to onSuccess, and a thrown failure goes to onFailure; neither branch
        // rethrows to the caller.
        networkClient.post(destinationUri, jsonBody, headers).fold(
            onSuccess = { response ->
                when (response.code) {
                    // Saving the token only after success is what lets the early-return check skip
                    // repeat registrations.
                    200, 204 -> {
                        secureDataStorage.set(PUSH_TOKEN, token)
                        Log.d(TAG, "Register push token service succeeded")
                    }

                    // These four statuses are classed as service errors. Every other code falls to
                    // UNKNOWN, and both keep the status code for the log.
                    400,
                    409,
                    412,
                    500 -> {
                        val error = PushServiceError(
                            errorType = PushServiceErrorType.PUSH_SERVICE_ERROR,
                            httpStatusCode = response.code,
                        )

                        Log.e(TAG, "Register push token service failed", error)
                    }

                    else -> {
                        val error = PushServiceError(
                            errorType = PushServiceErrorType.UNKNOWN,
                            httpStatusCode = response.code,
                        )

                        Log.e(TAG, "Register push token service failed", error)
                    }
                }
            },
            onFailure = { error ->
                PushServiceError(
                    errorType = PushServiceErrorType.UNKNOWN,
                    error = error,
                ).also { pushServiceError ->
                    Log.e(TAG, "Failed to register push token - ${error.message}", error)
                }
            }
        )
    }

    companion object {
        /**
         * Storage key for the last registered token. Renaming it hides the stored value and forces
         * one fresh registration.
         */
        private const val PUSH_TOKEN = "PUSH_TOKEN"
        private val TAG = PushServiceImpl::class.java.simpleName
        private val BASE_PATH = Strings.SERVER_HOST
        private val PUSH_TOKEN_REGISTRATION_PATH = "$BASE_PATH/api/push-notification/v1/token/registration"
    }
}
