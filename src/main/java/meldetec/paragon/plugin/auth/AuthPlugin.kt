/*
 * Bridges a Capacitor web layer to native sign-in, session-token, request-signing and biometric
 * services. Most plugin methods read arguments from the PluginCall and delegate to a Koin-injected
 * use case or repository. They then answer by resolving with a JSObject built from the
 * kotlinx-serialized result, or by rejecting. Attestation generation, token get/store and
 * biometric enrolment run on one shared coroutine scope on Dispatchers.Default, so those calls are
 * answered later from a background thread, while the other methods answer on the calling thread. A
 * token saved by storeAuthorizationToken is the one getAuthorizationToken later reads back from
 * the same SessionRepository.
 */
package meldetec.paragon.plugin.auth

import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import meldetec.acuity.mobile.security.auth.RequestSigner
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.networking.SessionRepository
import meldetec.paragon.plugin.auth.domain.exception.AuthenticationServiceError
import meldetec.paragon.plugin.auth.domain.exception.BiometricServiceError
import meldetec.paragon.plugin.auth.domain.usecase.BiometricEnrolmentUseCase
import meldetec.paragon.plugin.auth.domain.usecase.HasBiometricsChanged
import meldetec.paragon.plugin.auth.domain.usecase.HasBiometricsChangedUseCase
import meldetec.paragon.plugin.auth.domain.usecase.HasBiometricsUseCase
import meldetec.paragon.plugin.auth.domain.usecase.SignInType
import meldetec.paragon.plugin.auth.domain.usecase.SignInUseCase
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Plugin providing authentication capabilities including PIN, Biometric, and security attestation management.
 */
@CapacitorPlugin(name = "Auth")
class AuthPlugin : Plugin(), KoinComponent {

    private val TAG = AuthPlugin::class.simpleName

    /**
     * Each dependency is resolved lazily by Koin on first access, so a missing binding fails only
     * when a method first touches it, not when the plugin is loaded.
     */
    private val signInUseCase by inject<SignInUseCase>()
    private val biometricEnrolmentUseCase by inject<BiometricEnrolmentUseCase>()
    private val bearerTokenCache by inject<SessionRepository>()
    private val hasBiometricsChangedUseCase by inject<HasBiometricsChangedUseCase>()
    private val requestSigner by inject<RequestSigner>()
    private val hasBiometricsUseCase by inject<HasBiometricsUseCase>()
    private val appRepository by inject<AppRepository>()

    /**
     * Shared by every coroutine-based method; because it uses Dispatchers.Default, resolve and
     * reject for those methods run off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    @PluginMethod
    fun generateBiometricsAttestation(call: PluginCall) {
        coroutineScope.launch {
            runCatching {
                // getOrThrow turns a failed Result into an exception, so a failed Result and a
                // thrown exception both reach the same onFailure branch.
                signInUseCase.execute(SignInType.Biometric, activity).getOrThrow()
            }.onSuccess { attestation ->
                call.resolve(JSObject(Json.encodeToString(attestation)))
            }.onFailure {
                // Domain errors are serialized into the rejection data so the caller gets their
                // fields; other throwables pass only their message plus the throwable if it is an
                // Exception, since the safe cast yields null otherwise.
                if (it is AuthenticationServiceError) {
                    call.reject(it.message, JSObject(Json.encodeToString(it)))
                } else {
                    call.reject(it.message, it as? Exception)
                }
            }
        }
    }

    @PluginMethod
    fun generatePinAttestation(call: PluginCall) {
        // orEmpty maps a missing secret to an empty string, so absent, empty and whitespace-only
        // secrets all take the blank branch and fail at once without launching a coroutine.
        val secret = call.getString("secret").orEmpty()
        if (secret.isNotBlank()) {

            coroutineScope.launch {
                // execute returns a Result; on failure the cause is dropped and the caller
                // receives only a fixed message via errorCallback.
                signInUseCase.execute(SignInType.Pin(secret), activity)
                    .onSuccess { attestation ->
                        Log.d(TAG, "generatePinAttestation: attestation generated")
                        call.resolve(JSObject(Json.encodeToString(attestation)))
                    }.onFailure {
                        call.errorCallback("Unable to generate attestation")
                    }
            }

        } else call.errorCallback("Param [secret] must not be blank")
    }

    @PluginMethod
    fun generateBusinessBankPinAttestation(call: PluginCall) {
        val secret = call.getString("secret").orEmpty()
        if (secret.isNotBlank()) {

            coroutineScope.launch {
                // Same flow as generatePinAttestation; only the SignInType.BusinessBankPin variant
                // passed to the use case differs.
                signInUseCase.execute(SignInType.BusinessBankPin(secret), activity)
                    .onSuccess { attestation ->
                        Log.d(TAG, "generatePinAttestation: attestation generated")
                        call.resolve(JSObject(Json.encodeToString(attestation)))
                    }.onFailure {
                        call.errorCallback("Unable to generate attestation")
                    }
            }

        } else call.errorCallback("Param [secret] must not be blank")
    }

    @PluginMethod
    fun getAuthorizationToken(call: PluginCall) {
        coroutineScope.launch {
            runCatching {
                // The stored value is cast to String, so a null or non-String token makes the cast
                // throw and the call goes to the rejection branch.
                JSObject(Json.encodeToString(AuthorizationToken(bearerTokenCache.bearerToken.get() as String)))
            }.onSuccess { accessToken ->
                call.resolve(accessToken)
            }.onFailure {
                call.reject("Could not get authorization token", it as Exception)
            }
        }
    }

    @PluginMethod
    fun storeAuthorizationToken(call: PluginCall) {
        coroutineScope.launch {
            runCatching {
                call.getString("token").let {
                    // require throws IllegalArgumentException for null, empty or whitespace
                    // tokens, so the call is rejected and the stored token is not overwritten.
                    require(!it.isNullOrBlank()) { "Bearer token must not be null or empty" }
                    bearerTokenCache.bearerToken.set(it)
                }
            }.onSuccess {
                call.resolve()
            }.onFailure {
                call.reject("Could not store authorization token", it as Exception)
            }
        }
    }

    @PluginMethod
    fun openDeviceSettings(call: PluginCall) {
        // The call resolves as soon as the security settings screen is launched, not when the user
        // returns from it.
        ContextCompat.startActivity(context, Intent(Settings.ACTION_SECURITY_SETTINGS), null)
        call.resolve()
    }

    @PluginMethod
    fun fetchAppId(call: PluginCall) {
        // Runs synchronously on the caller's thread; any failed lookup is reported with the same
        // fixed message and the cause is dropped.
        appRepository.getAppInstallation().onSuccess { installation ->
            call.resolve(JSObject().apply { put("appId", installation.appId) })
        }.onFailure {
            call.reject("No appId found")
        }
    }

    @PluginMethod
    fun hasBiometricsChanged(call: PluginCall) {
        // Runs synchronously; the Boolean is wrapped in HasBiometricsChanged so it serializes as
        // an object with a hasBiometricsChanged field rather than a bare value.
        runCatching {
            val hasBiometricsChanged = hasBiometricsChangedUseCase.hasBiometricsChanged()
            HasBiometricsChanged(hasBiometricsChanged = hasBiometricsChanged)
        }.onSuccess { result ->
            call.resolve(JSObject(Json.encodeToString(result)))
        }.onFailure {
            Log.d(TAG, it.message, it)
            when (it) {
                is BiometricServiceError -> {
                    call.reject(it.message, JSObject(Json.encodeToString(it)))
                }

                else -> {
                    call.reject(it.message, it as Exception)
                }
            }
        }
    }

    @PluginMethod
    fun enrolBiometrics(call: PluginCall) {
        coroutineScope.launch {
            runCatching {
                biometricEnrolmentUseCase.enrol(activity).getOrThrow()
            }.onSuccess {
                call.resolve()
            }.onFailure { throwable ->
                Log.d(TAG, throwable.message, throwable)

                // Three-way split: serializable domain errors send their fields as data, other
                // Exceptions are attached as the cause, and any other throwable is rejected with
                // only its message.
                when (throwable) {
                    is BiometricServiceError -> {
                        call.reject(throwable.message, JSObject(Json.encodeToString(throwable)))
                    }

                    is Exception -> {
                        call.reject(throwable.message, throwable)
                    }

                    else -> {
                        call.reject(throwable.message)
                    }
                }
            }
        }
    }

    @PluginMethod
    fun signRequestBody(call: PluginCall) {
        val body = call.getString("requestBody")
        // Only a missing requestBody is rejected here; an empty string is still handed to the
        // signer.
        if (body == null) {
            call.reject("signRequestBody: no requestBody found")
            return
        }
        // The body is signed as its UTF-8 bytes; a signature that cannot be made rejects the call.
        val headers = runCatching { requestSigner.createSignatureHeaders(body.toByteArray()) }
            .getOrElse { return call.reject("signRequestBody: ${it.message}") }
        call.resolve(JSObject().also {
            // The returned header map is nested under "headers".
            it.put("headers", JSONObject(headers))
        })
    }

    @PluginMethod
    fun isDeviceBiometricsCapable(call: PluginCall) {
        // The JSON shape returned to the caller is whatever the use case's result type serializes
        // to; a failure attaches its cause as an Exception.
        hasBiometricsUseCase.isDeviceBiometricsCapable()
            .onSuccess { result ->
                call.resolve((JSObject(Json.encodeToString(result))))
            }.onFailure {
                call.reject("Could not determine if device has biometrics", it as Exception)
            }
    }

    @PluginMethod
    fun deviceHasBiometrics(call: PluginCall) {
        // Unlike isDeviceBiometricsCapable, this asks whether biometrics are enrolled; its result
        // is serialized to the caller the same way.
        hasBiometricsUseCase.isBiometricsEnrolled()
            .onSuccess {
                call.resolve((JSObject(Json.encodeToString(it))))
            }.onFailure {
                call.reject("Could not determine if device has biometrics enrolled", it as Exception)
            }
    }
}
