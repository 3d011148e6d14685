/*
 * Connects a JavaScript bridge to a set of injected telemetry providers and a shared accumulator.
 * On load, the accumulator and every provider that already has its permissions are initialised on
 * a background coroutine, and a permission launcher is registered. A permission request saves the
 * JS call and launches the system dialog. The result handler starts the providers that have just
 * gained permissions, then answers the saved call with the status report. Pause and resume reach
 * only continuous providers, and sendTelemetry flushes the accumulator cache.
 */
package meldetec.acuity.mobile.plugins.telemetry

import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import meldetec.acuity.mobile.device.Constants
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProvider
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.OneTimeProvider
import meldetec.acuity.mobile.plugins.telemetry.core.OneTimeProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.core.accumulator.Accumulator
import meldetec.acuity.mobile.plugins.telemetry.helpers.hasRelevantPermissions

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.PluginResult
import com.getcapacitor.annotation.CapacitorPlugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@CapacitorPlugin(name = "TelemetryPlugin")
class TelemetryPlugin : Plugin(), KoinComponent {

    /**
     * Id of the pending permission-request call. Each requestPermissions overwrites it, so
     * onPermissionsResult answers only the latest saved call.
     */
    private var callbackId: String? = null
    /**
     * Assigned in load, and requestPermissions launches it, so load must run before any permission
     * request.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>
    private val telemetryProviders by inject<List<TelemetryProvider>>()
    private val accumulator by inject<Accumulator>()
    /**
     * Background scope for module init, permission requests and cache flushes; nothing here
     * cancels it.
     */
    private val pluginScope = CoroutineScope(Dispatchers.Default)

    @PluginMethod
    @Throws(JSONException::class)
    fun getStatus(call: PluginCall) {
        // Maps each provider name to an object with its missing permission types and, for
        // continuous or one-time providers, its state.
        val result = JSONObject()
        telemetryProviders.forEach { provider ->
            val providerJson = JSONObject()
            // Keeps the permissions whose check is not PERMISSION_GRANTED, so this list holds what
            // is still missing; the key is written only when the list is nonempty.
            val grantedPermissions = provider.permissions().filter {
                ContextCompat.checkSelfPermission(
                    context, it.permissionType
                ) != PackageManager.PERMISSION_GRANTED
            }

            if (grantedPermissions.isNotEmpty()) {
                providerJson.put(STATUS_MISSING_PERMISSIONS, JSONArray(grantedPermissions.map { it.permissionType }))
            }

            // Providers of any other kind get no providerState key.
            when (provider) {
                is ContinuousProvider -> {
                    providerJson.put(STATUS_STATE, provider.status)
                }

                is OneTimeProvider -> {
                    providerJson.put(STATUS_STATE, provider.status)
                }

                else -> {}
            }

            // Providers sharing a name overwrite each other, since put replaces an existing key.
            result.put(provider.name, providerJson)
        }

        call.successCallback(
            PluginResult(JSObject.fromJSONObject(result))
        )
    }

    override fun handleOnPause() {
        // Only continuous providers receive pause and resume; one-time providers are left
        // untouched.
        telemetryProviders.forEach { provider ->
            when (provider) {
                is ContinuousProvider -> provider.onPause()
                else -> {}
            }
        }
        super.handleOnPause()
    }

    override fun handleOnResume() {
        telemetryProviders.forEach { provider ->
            when (provider) {
                is ContinuousProvider -> provider.onResume()
                else -> {}
            }
        }
        super.handleOnResume()
    }

    override fun load() {
        // Runs off the main thread: the accumulator first, then each provider that already holds
        // its relevant permissions. The others wait for onPermissionsResult.
        pluginScope.launch {
            accumulator.initModule()
            telemetryProviders.forEach {
                if (hasRelevantPermissions(context, it.permissions())) {
                    it.initModule()
                }
            }
        }


        // Every answer from the system permission dialog is routed to onPermissionsResult.
        requestPermissionLauncher = this.activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions -> onPermissionsResult(permissions) }

        // Null when the bridge or its web view is absent, because of the safe calls.
        Constants.CapacitorInfo.userAgent = bridge?.webView?.settings?.userAgentString
    }

    @PluginMethod
    fun requestPermission(call: PluginCall) {
        pluginScope.launch {
            // Duplicate permission names are dropped, keeping the first occurrence order
            val permissions: List<String> =
                (call.getArray("permissions")?.let { jsArray ->
                    (0 until jsArray.length()).mapTo(LinkedHashSet()) {
                        // For example, the array [A, B, A] becomes the list [A, B].
                        jsArray.getString(it)
                    }
                } ?: emptySet()).toList()

            // A missing flag defaults to true, so rationale filtering applies only when JS passes
            // false explicitly.
            val ignoreRationale: Boolean? = call.getBoolean("ignoreRationale", true)
            requestPermissions(permissions, ignoreRationale, call)
        }
    }

    private fun onPermissionsResult(result: Map<String, Boolean>) {
        // If at least one permission was granted, init the providers that now have their permissions.
        if (result.isNotEmpty() && result.any { it.value }) {
            telemetryProviders.forEach {
                when (it) {
                    is ContinuousProvider -> {
                        // Running providers are skipped so that a new grant does not initialise
                        // them twice. One-time providers are also skipped once EMITTED.
                        if (it.status !== ContinuousProviderStatus.RUNNING && hasRelevantPermissions(context, it.permissions())) {
                            it.initModule()
                        }
                    }

                    is OneTimeProvider -> {
                        if (it.status !== OneTimeProviderStatus.RUNNING && it.status !== OneTimeProviderStatus.EMITTED && hasRelevantPermissions(context, it.permissions())) {
                            it.initModule()
                        }
                    }
                }
            }
        }

        // Send results back to the Promise
        bridge.getSavedCall(callbackId)?.let {
            val jsonResults = JSONObject()

            // For example, {A=true, B=false} splits into granted {A=true} and denied {B=false}.
            val grantedPermissions: Map<String, Boolean> =
                result.asIterable().filter { entry -> entry.value }.associate { entry ->
                    Pair(entry.key, entry.value)
                }

            val deniedPermissions: Map<String, Boolean> =
                result.asIterable().filter { entry -> !entry.value }.associate { entry ->
                    Pair(entry.key, entry.value)
                }

            jsonResults.put(STATUS_GRANTED_PERMISSIONS, grantedPermissions)
            jsonResults.put(STATUS_DENIED_PERMISSIONS, deniedPermissions)
            // The saved call is answered with the full getStatus payload, which re-checks every
            // provider's permissions. The call is then released by its id.
            getStatus(it)
            bridge.releaseCall(callbackId)
        }
    }


    internal fun requestPermissions(
        permissions: List<String>, ignoreRationale: Boolean?, call: PluginCall?
    ) {
        // Collects the permissions for which the platform says a rationale should be shown.
        val rationaleRequired = permissions.filter {
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity, it
            )
        }

        callbackId = call?.callbackId
        call?.setKeepAlive(true)
        // Keep-alive and saveCall let the call outlive this method, so the asynchronous launcher
        // result can find it again through callbackId.
        bridge.saveCall(call)

        // Perform permission request
        // If the rationale is not ignored and some need rationale, request all permissions except the ones in the rationaleRequired list.
        if (ignoreRationale == false && rationaleRequired.isNotEmpty()) {
            // For example, with permissions [A, B] and rationaleRequired [B], only [A] is
            // requested and B is not asked for.
            val basicPermsToRequest = permissions.filter {
                !rationaleRequired.contains(it)
            }

            // When every requested permission needs a rationale, no request is launched and the
            // call is answered at once with the current status.
            if (basicPermsToRequest.isNotEmpty()) {
                requestPermissionLauncher.launch(basicPermsToRequest.toTypedArray())
            } else {
                onPermissionsResult(emptyMap())
            }

        } else {
            // If the rationale is ignored OR no permission needs rationale, request all permissions.
            requestPermissionLauncher.launch(permissions.toTypedArray())
        }
    }

    @PluginMethod
    fun sendTelemetry(call: PluginCall) {
        pluginScope.launch {
            // checkCache answers through a Result. On success its value is returned under
            // "result"; any exception becomes a generic error message.
            accumulator.checkCache { result ->
                if (result.exceptionOrNull() == null) {
                    call.successCallback(
                        PluginResult().put("result", result.getOrNull())
                    )
                } else {
                    call.errorCallback("Unable to flush cache")
                }
            }
        }
    }

    companion object {
        /**
         * Key names of the JSON sent to JS; providerState and missingPermissions appear in
         * getStatus output.
         */
        const val STATUS_DENIED_PERMISSIONS = "deniedPermissions"
        const val STATUS_GRANTED_PERMISSIONS = "grantedPermissions"
        const val STATUS_MISSING_PERMISSIONS = "missingPermissions"
        const val STATUS_STATE = "providerState"
    }
}
