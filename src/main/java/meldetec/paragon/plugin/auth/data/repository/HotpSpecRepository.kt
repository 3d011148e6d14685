/*
 * Loads an encrypted HOTP record (a secret and a counter) from a file, decrypts it through a
 * keystore interactor, and writes back an encrypted copy with the counter incremented. getHOTPSpec
 * reads the file and first tries to decrypt without a crypto object. If the keystore reports that
 * user authentication is required, it shows a biometric prompt for the crypto object carried by
 * that report, then decrypts again with the authenticated object. The callback-based keystore and
 * BiometricPrompt APIs are turned into suspend calls by resuming a continuation from their
 * callbacks. Failures are mapped to AuthenticationServiceError codes.
 */
package meldetec.paragon.plugin.auth.data.repository

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import meldetec.acuity.mobile.security.crypto.KeyStoreWithAuthInteractor
import meldetec.acuity.mobile.security.crypto.KeystoreAuthExceptionWrapper
import meldetec.acuity.mobile.security.crypto.KeystoreUserAuthCallbackWrapper
import meldetec.acuity.mobile.security.crypto.KeystoreWrapperException
import meldetec.acuity.mobile.security.crypto.KeystoreWrapperExceptionCategory
import meldetec.acuity.mobile.security.storage.SecureFileStorage
import meldetec.paragon.plugin.auth.R
import meldetec.paragon.plugin.auth.domain.exception.AuthenticationError
import meldetec.paragon.plugin.auth.domain.exception.AuthenticationServiceError
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json

class HotpSpecRepository(
    private val secureFileStorage: SecureFileStorage,
    private val hotpFile: File,
    private val keyStoreWithAuthInteractor: KeyStoreWithAuthInteractor,
) {

    private val TAG = HotpSpecRepository::class.simpleName

    private suspend fun authenticateUser(
        activity: AppCompatActivity,
        cryptoObject: BiometricPrompt.CryptoObject,
        fileContents: ByteArray
    ): Result<HotpSpec> {
        // Second stage of decryption: once the prompt succeeds, decrypt runs again with the
        // authenticated crypto object. getOrThrow makes a decrypt failure throw out of this method
        // rather than return a failure. getHOTPSpec's runCatching then turns that throw into a
        // failed Result.
        return authenticateWithBiometrics(activity, cryptoObject)
            .fold(
                onSuccess = { biometricResult ->
                    Result.success(decrypt(fileContents, biometricResult).getOrThrow())
                },
                onFailure = { ex ->
                    Log.w(TAG, "error while authenticate with biometrics: ${ex.message}", ex)
                    Result.failure(ex)
                }
            )
    }

    /*
     * Only called when decryption fails because the user needs to be authenticated to the key.
     */
    private suspend fun authenticateWithBiometrics(
        activity: AppCompatActivity,
        cryptoObject: BiometricPrompt.CryptoObject
    ): Result<BiometricPrompt.CryptoObject?> {
        // The continuation is resumed once: by a terminal callback, or by the catch below if
        // authenticate itself throws.
        return suspendCoroutine { continuation ->
            val executor = ContextCompat.getMainExecutor(activity)
            // The callback captures this continuation, so the prompt's outcome becomes this
            // method's return value.
            val biometricPrompt = BiometricPrompt(activity, executor, authenticationCallback(continuation))
            // set up biometric prompt
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometrics_prompt_title))
                .setSubtitle(activity.getString(R.string.biometrics_auth_prompt_subtitle))
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .build()

            // authenticate is posted to the UI thread, so callers may suspend here from any
            // dispatcher.
            activity.runOnUiThread {
                try {
                    // authenticate
                    biometricPrompt.authenticate(promptInfo, cryptoObject)
                } catch (throwable: Throwable) {
                    continuation.resume(Result.failure(AuthenticationServiceError(AuthenticationError.BIOMETRIC_AUTHENTICATION_FAILED)))
                }
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun authenticationCallback(
        hotpSpecContinuation: Continuation<Result<BiometricPrompt.CryptoObject?>>
    ) =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Only a user cancel or the negative button count as a cancellation; every other
                // error code is reported as a failed authentication.
                val error = when (errorCode) {
                    BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                    -> AuthenticationError.BIOMETRIC_AUTHENTICATION_CANCELLED
                    else -> AuthenticationError.BIOMETRIC_AUTHENTICATION_FAILED
                }
                Log.e(TAG, "Authentication errorCode: $errorCode, errorString: $errString")
                hotpSpecContinuation.resume(Result.failure(AuthenticationServiceError(error)))
            }

            // A rejected attempt is not terminal, so the continuation is not resumed. The prompt
            // stays open for another try until it succeeds or errors.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Log.d(TAG, "Authentication failed")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The crypto object may be null by its type; decrypt receives it unchanged.
                hotpSpecContinuation.resume(Result.success(result.cryptoObject))
            }
        }

    private suspend fun decrypt(
        fileContents: ByteArray,
        cryptoObject: BiometricPrompt.CryptoObject?,
    ): Result<HotpSpec> {
        // Decryption outcomes reach the caller in two ways. Auth-required and success resume with
        // a Result. Keystore failures cancel the continuation with an AuthenticationServiceError,
        // which surfaces as a thrown exception.
        return suspendCancellableCoroutine { continuation ->
            keyStoreWithAuthInteractor.decryptData(
                fileContents,
                cryptoObject,
                object : KeystoreUserAuthCallbackWrapper {
                    /**
                     * CryptoObject has not been initialised
                     * Need to display Biometric Prompt to get CryptoObject
                     */
                    override fun onAuthRequired(ex: KeystoreAuthExceptionWrapper) {
                        Log.d(TAG, "biometric auth required for decryption")
                        // Returned as a failure value rather than thrown, so getHOTPSpec can read
                        // the exception's crypto object and start the prompt.
                        continuation.resume(Result.failure(ex))
                    }

                    override fun onFailure(ex: KeystoreWrapperException) {
                        Log.w(TAG, ex)
                        // Each keystore failure category maps to its own error code, so callers
                        // can tell changed biometrics, missing enrolment and other decryption
                        // errors apart.
                        when (ex.category) {
                            KeystoreWrapperExceptionCategory.BIOMETRICS_CHANGED -> {
                                continuation.cancel(AuthenticationServiceError(AuthenticationError.BIOMETRICS_CHANGED_KEY_INVALID))
                            }
                            KeystoreWrapperExceptionCategory.OTHER -> {
                                continuation.cancel(AuthenticationServiceError(AuthenticationError.HOTP_SPEC_COULD_NOT_BE_DECRYPTED))
                            }
                            KeystoreWrapperExceptionCategory.NOT_ENROLLED -> {
                                continuation.cancel(AuthenticationServiceError(AuthenticationError.USER_NOT_ENROLLED))
                            }
                        }
                    }

                    /**
                     * HOTP data has been successfully decrypted, resume coroutine with decrypted HOTP data
                     */
                    override fun onSuccess(plaintext: ByteArray) {
                        Log.d(TAG, "Successfully decrypted HOTP spec")
                        // The plaintext is expected to be UTF-8 JSON for HotpSpec. Malformed
                        // content makes decodeFromString throw inside this callback before the
                        // continuation is resumed.
                        val hotpSpec = Json.decodeFromString<HotpSpec>(plaintext.toString(Charsets.UTF_8))
                        continuation.resume(Result.success(hotpSpec))
                    }
                })
        }
    }

    private fun readHotpSpec(): Result<ByteArray> {
        // Any read failure is replaced by HOTP_FILE_COULD_NOT_BE_READ, and the original cause is
        // dropped.
        return secureFileStorage.readFile(hotpFile.path).fold(
            onSuccess = { data ->
                Result.success(data)
            },
            onFailure = {
                Result.failure(AuthenticationServiceError(AuthenticationError.HOTP_FILE_COULD_NOT_BE_READ))
            }
        )
    }

    suspend fun getHOTPSpec(activity: AppCompatActivity): Result<HotpSpec> {
        return runCatching {
            // A read failure throws here and is caught by runCatching as a failed Result.
            val fileContents = readHotpSpec().getOrThrow()
            // The first attempt passes no crypto object. A key that needs user authentication
            // therefore answers with the auth-required callback.
            val decryptedResult = decrypt(fileContents, null)
            decryptedResult.fold(
                onSuccess = { hotpSpec -> hotpSpec },
                onFailure = { exception ->
                    when (exception) {
                        is KeystoreAuthExceptionWrapper -> {
                            // This is a non-local return from getHOTPSpec, so the prompt's Result
                            // is returned directly rather than wrapped by runCatching. A failed
                            // cast or a throw from authenticateUser is still caught by
                            // runCatching.
                            return authenticateUser(
                                activity,
                                exception.cryptoObject as BiometricPrompt.CryptoObject,
                                fileContents
                            )
                        }
                        else -> {
                            Log.e(TAG, "Exception while decrypting HOTP spec from file: ${exception.message}", exception)
                            // Any other failure value is logged and returned unchanged, bypassing
                            // the biometric path.
                            return Result.failure(exception)
                        }
                    }
                },
            )
        }
    }

    /**
     * The secret is kept and only the counter advances: a record with counter 5 is stored with
     * counter 6. The passed instance is not modified; callers holding it still see 5.
     */
    fun incrementHOTPCounter(currentHotpSpec: HotpSpec) {
        val newHotpSpec = HotpSpec(
            currentHotpSpec.secret,
            currentHotpSpec.counterValue + 1
        )
        val hopSpecString = Json.encodeToString(HotpSpec.serializer(), newHotpSpec)
        // Encryption here takes no crypto object and shows no prompt, unlike the read path.
        setHotpSpec(keyStoreWithAuthInteractor.encryptData(hopSpecString.toByteArray(Charsets.UTF_8)))
    }

    fun setHotpSpec(encryptedHotpData: ByteArray) {
        // The bytes are written as given to hotpFile's path. Callers must supply data already
        // encrypted, as incrementHOTPCounter does.
        secureFileStorage.writeFile(
            encryptedHotpData,
            hotpFile.path,
            true
        )
    }
}
