/*
 * Enrols the device for biometric sign-in. It first checks whether weak-class biometrics can
 * authenticate, then shows a biometric prompt, and on success asks the server to enable biometric
 * auth. The returned cipher text is decrypted with a derived session key, re-encrypted through the
 * keystore interactor, and saved as the HOTP spec. enrol is the only public entry point: it calls
 * authenticateUser, which chains authenticateWithBiometrics, enableBiometricAuthentication and
 * decryptAndWriteToStorage, each passing an earlier failure through as a Result. When biometrics
 * are reported as changed, the keystore is recreated before the prompt is shown.
 */
package meldetec.paragon.plugin.auth.domain.usecase

import android.util.Base64
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED
import androidx.biometric.BiometricManager.BIOMETRIC_STATUS_UNKNOWN
import androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import meldetec.acuity.mobile.security.crypto.CryptoInteractor
import meldetec.acuity.mobile.security.crypto.KeyStoreWithAuthInteractor
import meldetec.paragon.plugin.auth.R
import meldetec.paragon.plugin.auth.data.network.api.BiometricApi
import meldetec.paragon.plugin.auth.data.network.response.EnableBiometricAuthResponse
import meldetec.paragon.plugin.auth.data.repository.HotpSpecRepository
import meldetec.paragon.plugin.auth.domain.exception.BiometricError
import meldetec.paragon.plugin.auth.domain.exception.BiometricServiceError

import java.util.concurrent.Executor

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Use case class for enrolling biometrics.
 *
 * @property biometricApi The API used for enabling biometric authentication.
 * @property cryptoInteractor The interactor used for cryptographic operations.
 * @property keyStoreInteractor The interactor used for key store operations.
 * @property hotpSpecRepository The repository used for storing HOTP spec data.
 * @property hasBiometricsChangedUseCase The use case used to determine if biometrics have changed.
 */
public class BiometricEnrolmentUseCase(
    private val biometricApi: BiometricApi,
    private val cryptoInteractor: CryptoInteractor,
    private val keyStoreInteractor: KeyStoreWithAuthInteractor,
    private val hotpSpecRepository: HotpSpecRepository,
    private val hasBiometricsChangedUseCase: HasBiometricsChangedUseCase
) {

    private val TAG = BiometricEnrolmentUseCase::class.simpleName

    /**
     * The server call is made only after the prompt succeeds; a cancelled or failed prompt is
     * returned unchanged and no network request is sent.
     */
    private suspend fun BiometricEnrolmentUseCase.authenticateUser(activity: AppCompatActivity): Result<Unit> {
        return authenticateWithBiometrics(activity).fold(
            onSuccess = { enableBiometricAuthentication() },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Turns the callback-based BiometricPrompt into a suspend call: the coroutine stays suspended
     * until the callback resumes it with success or an error.
     */
    private suspend fun authenticateWithBiometrics(activity: AppCompatActivity): Result<Unit> =
        suspendCoroutine { continuation: Continuation<Result<Unit>> ->
            val executor: Executor = ContextCompat.getMainExecutor(activity)
            val biometricPrompt =
                BiometricPrompt(
                    activity,
                    executor,
                    authenticationCallback(continuation)
                )
            val promptInfo =
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.biometrics_prompt_title))
                    .setSubtitle(activity.getString(R.string.biometrics_enrol_prompt_subtitle))
                    .setNegativeButtonText(activity.getString(R.string.cancel))
                    .build()

            // BiometricPrompt.authenticate is posted to the UI thread, so the prompt is shown
            // correctly even when the coroutine runs on another thread.
            activity.runOnUiThread {
                biometricPrompt.authenticate(promptInfo)
            }
        }

    private fun authenticationCallback(continuation: Continuation<Result<Unit>>): BiometricPrompt.AuthenticationCallback {
        return object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Log.e(TAG, "Authentication errorCode: $errorCode, errorString: $errString")
                // Only explicit user dismissal counts as cancellation; for example, tapping the
                // Cancel button gives ERROR_NEGATIVE_BUTTON and maps to
                // BIOMETRIC_AUTHENTICATION_CANCELLED, while any other code, such as a lockout,
                // maps to BIOMETRIC_AUTHENTICATION_FAILED.
                val error: BiometricError = when (errorCode) {
                    BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> BiometricError.BIOMETRIC_AUTHENTICATION_CANCELLED
                    else -> BiometricError.BIOMETRIC_AUTHENTICATION_FAILED
                }
                continuation.resume(Result.failure(BiometricServiceError(error)))
            }

            /**
             * Does not resume the continuation: an unrecognised attempt leaves the prompt open,
             * and the coroutine keeps waiting for a later success or error.
             */
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Log.d(TAG, "Authentication failed")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                continuation.resume(Result.success(Unit))
            }
        }
    }

    /**
     * runCatching turns any exception, including those raised by getOrThrow on a failed crypto
     * Result, into Result.failure, so nothing is thrown to the caller.
     */
    private fun decryptAndWriteToStorage(response: EnableBiometricAuthResponse): Result<Unit> {
        return runCatching {
            // The session key is derived for the VERIFY operation and is used only to decrypt the
            // server payload below.
            val derivedSessionKey =
                cryptoInteractor.deriveSessionSymmetricKey(CryptoInteractor.Operation.VERIFY).getOrThrow()
            // The server sends the cipher text as Base64; it is decoded with NO_WRAP before AES
            // decryption.
            val cipherBytes = Base64.decode(response.cipherText, Base64.NO_WRAP)
            val plainDataBytes =
                cryptoInteractor.decryptDataWithAES(cipherBytes, derivedSessionKey.key).getOrThrow()
            // The plain bytes stay only in memory; what reaches the repository is the
            // keystore-encrypted form.
            val encryptedDataBytes = keyStoreInteractor.encryptData(plainDataBytes)
            hotpSpecRepository.setHotpSpec(encryptedDataBytes)
        }
    }

    private suspend fun enableBiometricAuthentication(): Result<Unit> {
        // An API failure is passed through as is; a successful response goes on to decryption and
        // storage.
        return biometricApi.enableBiometricAuth().fold(
            onSuccess = { hotpResponse ->
                decryptAndWriteToStorage(hotpResponse)
            },
            onFailure = { Result.failure(it) }
        )
    }

    public suspend fun enrol(activity: AppCompatActivity): Result<Unit> {
        val biometricManager = BiometricManager.from(activity)
        return when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
            // An unknown status is treated like success, so enrolment still tries the prompt
            // rather than failing early.
            BIOMETRIC_SUCCESS, BIOMETRIC_STATUS_UNKNOWN -> {
                // The keystore is recreated before the prompt, so the data stored after this
                // enrolment is encrypted under the recreated keystore.
                if (hasBiometricsChangedUseCase.hasBiometricsChanged()) {
                    keyStoreInteractor.recreateKeyStore(true)
                }
                // Any failure from the prompt, the API call or storage is returned as is;
                // otherwise the result is success with Unit.
                return authenticateUser(activity).exceptionOrNull()?.let {
                    Result.failure(it)
                } ?: run {
                    Result.success(Unit)
                }
            }
            // These hardware and platform statuses all map to BIOMETRICS_UNAVAILABLE, so the
            // caller cannot tell them apart.
            BIOMETRIC_ERROR_UNSUPPORTED,
            BIOMETRIC_ERROR_NO_HARDWARE,
            BIOMETRIC_ERROR_HW_UNAVAILABLE,
            BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                Result.failure(BiometricServiceError(BiometricError.BIOMETRICS_UNAVAILABLE))
            }
            // A device with hardware but no enrolled biometrics gets a distinct USER_NOT_ENROLLED
            // error.
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Result.failure(BiometricServiceError(BiometricError.USER_NOT_ENROLLED))
            }
            else -> Result.failure(
                BiometricServiceError(BiometricError.BIOMETRICS_CAN_AUTHENTICATE_UNKNOWN)
            )
        }
    }
}
