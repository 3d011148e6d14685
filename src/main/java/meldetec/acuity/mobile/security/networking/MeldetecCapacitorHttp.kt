/*
 * A Capacitor plugin registered as "CapacitorHttp" takes HTTP requests from the web layer and
 * sends them through an injected NetworkClient. Each plugin method passes its verb to http. http
 * decodes the call data into RequestData, appends the query parameters and runs the request on a
 * coroutine. A returned response goes to handleRequestSuccess, which resolves the call; a failed
 * Result rejects it.
 */
package meldetec.acuity.mobile.security.networking

import android.net.Uri
import android.util.Log
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@CapacitorPlugin(name = "CapacitorHttp")
class MeldetecCapacitorHttp : Plugin(), KoinComponent {
    val TAG = MeldetecCapacitorHttp::class.java.name
    private val networkClient: NetworkClient by inject()
    /**
     * Requests run off the calling thread, and this one scope is shared by every request made
     * through the plugin.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * ignoreUnknownKeys lets call data carry fields that RequestData does not declare without
     * failing the decode.
     */
    private val json = Json{
            ignoreUnknownKeys = true
    }

    /**
     * With null parameters the uri is returned unchanged; otherwise each pair is appended as an
     * encoded query parameter, so /items with {"page":"2"} becomes /items?page=2.
     */
    private fun appendParametersToUrl(uri: Uri, parameters: Map<String, String>?): Uri {
        return parameters?.let { params ->
            val builder = uri.buildUpon()
            params.forEach { (key, value) ->
                builder.appendQueryParameter(key, value)
            }
            builder.build()
        } ?: uri
    }

    fun handleRequestSuccess(response: NetworkResponse, call: PluginCall, uri: Uri) {
        // Only codes 200 through 206 count as success. A 204 resolves with error=false, while a
        // 404 also resolves, not rejects, with error=true, so callers must check the flag.
        if (response.code in 200..206) {
            val pluginResponse = PluginNetworkResponse(
                status = response.code,
                headers = response.headers,
                url = URL(uri.toString()),
                data = response.body,
                error = false
            )
            call.resolve(JSObject(Json.encodeToString(pluginResponse)))
        } else {
            Log.e(TAG, "HTTP call failed with code = ${response.code} and message = ${response.message}")

            val pluginResponse = PluginNetworkResponse(
                status = response.code,
                headers = response.headers,
                url = URL(uri.toString()),
                data = response.body,
                error = true
            )
            call.resolve(JSObject(Json.encodeToString(pluginResponse)))
        }
    }

    private fun http(call: PluginCall, httpMethod: HTTPMethod?) {
        Log.d(TAG,"Doing HTTP call via MeldetecCapacitorHttp")

        val data = json.decodeFromString<RequestData>(call.data.toString())

        // The verb comes from the plugin method first, then from the call data, then defaults to
        // GET; since only request passes null, only request reads data.method.
        val method = httpMethod ?: data.method ?: HTTPMethod.GET
        val uri = appendParametersToUrl(data.url, data.params)

        // The body is read raw from the call and defaults to an empty string; the GET and DELETE
        // branches never send it.
        val body = call.data.getString("data") ?: ""

        val requestHeaders = data.headers?.toMutableMap() ?: mutableMapOf()

        coroutineScope.launch {
            val response: Result<NetworkResponse> = when (method) {
                HTTPMethod.GET -> networkClient.get(uri, requestHeaders)
                HTTPMethod.POST -> networkClient.post(uri, body, requestHeaders)
                HTTPMethod.PUT -> networkClient.put(uri, body, requestHeaders)
                HTTPMethod.DELETE -> networkClient.delete(uri, requestHeaders)
                HTTPMethod.PATCH -> networkClient.patch(uri, body, requestHeaders)
            }

            // Only a failed Result rejects the call; any response that arrives, whatever its
            // status, resolves it.
            response.fold(onSuccess = {
                handleRequestSuccess(it, call, uri)
            }, onFailure = {
                var errorMessage = "HTTP call failed with error message: ${it.message}"
                Log.e(TAG, errorMessage, it)
                call.reject(errorMessage, it as Exception)
            })
        }
    }

    @PluginMethod
    fun delete(call: PluginCall) {
        http(call, HTTPMethod.DELETE)
    }

    @PluginMethod
    fun get(call: PluginCall) {
        http(call, HTTPMethod.GET)
    }

    @PluginMethod
    fun patch(call: PluginCall) {
        http(call, HTTPMethod.PATCH)
    }

    @PluginMethod
    fun post(call: PluginCall) {
        http(call, HTTPMethod.POST)
    }

    @PluginMethod
    fun put(call: PluginCall) {
        http(call, HTTPMethod.PUT)
    }

    @PluginMethod
    fun request(call: PluginCall) {
        http(call, null)
    }
}
