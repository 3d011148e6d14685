/*
 * Exposes two Capacitor plugin methods that run app-installation use cases on a background
 * coroutine and answer the JavaScript call. On success, a method resolves with the AppInstallation
 * serialized to a JSON object. On failure, it rejects with the error message plus an error
 * identifier. The use cases and the connectivity check come from Koin, and verify waits for
 * connectivity before it runs.
 */
package meldetec.acuity.mobile.plugins.installation

import meldetec.acuity.mobile.device.binding.domain.entity.AppInstallationError
import meldetec.acuity.mobile.device.binding.domain.usecase.AppInstallationUseCase
import meldetec.acuity.mobile.domain.ConnectivityUseCase
import meldetec.acuity.mobile.security.device.binding.domain.entity.AppInstallation

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@CapacitorPlugin(name = "AppInstallation")
class AppInstallationPlugin : Plugin(), KoinComponent {
    companion object {
        const val TAG = "AppInstallation"
        private const val DATA_KEY_MESSAGE = "message"
        private const val DATA_KEY_IDENTIFIER = "identifier"
    }

    /**
     * Each plugin call launches its own job in this scope, so calls can overlap.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private val installationUseCase: AppInstallationUseCase by inject()
    private val connectivityUseCase: ConnectivityUseCase by inject()

    @PluginMethod
    fun verify(call: PluginCall) {
        scope.launch {
            // Suspends until a connection is available, so verify may not answer while offline.
            connectivityUseCase.waitForConnection()
            installationUseCase.verify()
                .onSuccess { call.resolve(createData(it)) }
                .onFailure { call.reject(it.message, createData(it)) }
        }
    }

    @PluginMethod
    fun getAppInstallation(call: PluginCall) {
        scope.launch {
            installationUseCase.getAppInstallation()
                .onSuccess { call.resolve(createData(it)) }
                .onFailure { call.reject(it.message, createData(it)) }
        }
    }

    /**
     * Serializes with kotlinx and reparses the result into a JSObject, so the keys follow the
     * AppInstallation serializer.
     */
    private fun createData(installation: AppInstallation): JSObject =
        JSObject(Json.encodeToString(AppInstallation.serializer(), installation))

    private fun createData(throwable: Throwable): JSObject {
        // Only AppInstallationError carries a type, so for other throwables the identifier is
        // null.
        val innerError = (throwable as? AppInstallationError)?.type?.toString()
        return JSObject()
            .put(DATA_KEY_MESSAGE, throwable.message)
            .put(DATA_KEY_IDENTIFIER, innerError)
    }
}
