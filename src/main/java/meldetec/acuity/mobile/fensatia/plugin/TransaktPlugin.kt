/*
 * Exposes a Capacitor plugin named transaktPlugin whose methods are called from the web layer, and
 * each method answers by resolving or rejecting its PluginCall. Methods that touch injected
 * services launch on one shared coroutine scope and resolve the call from that coroutine. The
 * other methods resolve at once with fixed values. getEmCert and updateCertId both read the stored
 * AppInstallation; updateCertId writes back a copy with a new certId. handlePresenceAttestation
 * decodes its request, passes it to the audit use case and answers the same way whatever the
 * outcome.
 */
package meldetec.acuity.mobile.fensatia.plugin

import android.util.Log
import meldetec.acuity.mobile.fensatia.EmCert
import meldetec.acuity.mobile.fensatia.plugin.model.AttestationRequest
import meldetec.acuity.mobile.security.biometric.BiometricClient
import meldetec.acuity.mobile.security.device.Device
import meldetec.acuity.mobile.security.device.binding.domain.entity.AppInstallation
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@CapacitorPlugin(name = "transaktPlugin")
class TransaktPlugin : Plugin(), KoinComponent {

    private val TAG = TransaktPlugin::class.simpleName
    /**
     * The Default dispatcher keeps repository, device and biometric work off the calling thread,
     * so calls launched here are resolved from a worker thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Koin resolves these dependencies lazily on first access, so a missing binding only fails
     * when a method first uses it.
     */
    private val appRepository: AppRepository by inject()
    private val biometricClient: BiometricClient by inject()
    private val device: Device by inject()
    private val addAuditUsecase: AddAuditEntryUsecase by inject()
    /**
     * ignoreUnknownKeys lets the attestation JSON carry extra fields without failing the decode.
     */
    private val jsonParser = Json { ignoreUnknownKeys = true }

    @PluginMethod
    fun init(call: PluginCall) {
        Log.d(TAG, "init called: ${call.data}")
        val response = JSObject()
        response.put("res", "some value")
        call.resolve(response)
    }

    @PluginMethod
    fun getEmCert(call: PluginCall) {
        coroutineScope.launch {
            Log.d(TAG, "getEmCert called")

            // The EmCert is serialized with Gson and wrapped in a JSObject, so its fields arrive
            // as top-level keys; certId is sent as text, so 42 becomes "42".
            appRepository.getAppInstallation().onSuccess { installation ->
                val response = JSObject(
                    Gson().toJson(EmCert(installation.certId.toString(), emptyList()))
                )
                call.resolve(response)
            }.onFailure {
                Log.e(TAG, "Failed to retrieve certId value - ${it.message}", it)
                call.reject("Failed to retrieve certID value")
            }
        }
    }

    @PluginMethod
    fun handlePresenceAttestation(call: PluginCall) {
        // Decoding runs before the coroutine is launched, so a payload that does not match
        // AttestationRequest throws from this method itself.
        val attestationRequest =
            jsonParser.decodeFromString<AttestationRequest>(call.data.getJSObject("attestationRequest").toString())
        Log.d(TAG, "attestationRequest: $attestationRequest}")
        coroutineScope.launch {
            val response = JSObject().apply {
                put("error", false)
            }
            // Both branches resolve the same response, so the caller sees error false whether or
            // not the audit entry was saved; a failure only reaches the log.
            addAuditUsecase.invoke(attestationRequest).onSuccess {
                call.resolve(response)
            }.onFailure {
                Log.e(TAG, "Could not save audit entry: ${it.message}", it)
                call.resolve(response)
            }
        }
    }

    @PluginMethod
    fun isConnected(call: PluginCall) {
        Log.d(TAG, "isConnected called: always returns connected true")
        val response = JSObject().apply {
            // The value is the string "true", not a boolean.
            put("connected", "true")
        }

        call.resolve(response)
    }

    @PluginMethod
    fun getInfo(call: PluginCall) {
        coroutineScope.launch {
            Log.d(TAG, "getInfo called")
            val response = JSObject().apply {
                put("version", "NONE")
                // osPrivilege is ROOTED when the device reports root, otherwise DEFAULT.
                put("osPrivilege", if (device.isRooted) "ROOTED" else "DEFAULT")
            }
            call.resolve(response)
        }
    }

    @PluginMethod
    fun isRegistered(call: PluginCall) {
        Log.d(TAG, "isRegistered called: always returns registered true")
        val response = JSObject().apply {
            put("registered", "true")
        }

        call.resolve(response)
    }

    @PluginMethod
    fun getTrustToken(call: PluginCall) {
        Log.d(TAG, "getTrustToken called: mocked value returned")
        val response = JSObject().apply {
            put("token", "00000000000000000000000000000000")
        }

        call.resolve(response)
    }

    @PluginMethod
    fun getBiometricEnrolmentStatus(call: PluginCall) {
        coroutineScope.launch {
            Log.d(TAG, "getBiometricEnrolmentStatus called")

            val biometricStatus = biometricClient.getBiometricStatus()

            val response = JSObject()
            // The status is sent as its toString text.
            response.put("biometricStatus", biometricStatus.toString())
            call.resolve(response)
        }
    }

    @PluginMethod
    fun updateCertId(call: PluginCall) {
        Log.d("TransaktPluginFake", "updateCertId called")

        // getInt gives null when the key is absent or not an integer, and that case is rejected
        // before any coroutine starts.
        val certId = call.getInt("certId")
        if (certId == null) {
            call.reject("certId cannot be nil")
            return
        }

        coroutineScope.launch {
            appRepository.getAppInstallation().onSuccess { installation ->
                val updatedInstallation = AppInstallation(
                    appId = installation.appId,
                    status = installation.status,
                    certId = certId.toLong()
                )
                appRepository.storeAppInstallation(updatedInstallation)

                val response = JSObject().apply {
                    put("success", true)
                }
                // The call is resolved only after storeAppInstallation returns.
                call.resolve(response)
            }.onFailure {
                // This branch covers only a failed read of the installation.
                Log.e(TAG, "Failed to update certID value: ${it.message}", it)
                call.reject("Failed to update certID value")
            }
        }
    }
}
