package meldetec.acuity.cordova.plugins.wallet

import android.util.Log
import com.google.android.gms.common.api.ApiException
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult

/**
 * Logs the exception and reports it to the JS layer; API failures are reported by their status code.
 */
private fun CallbackContext.error(e: Exception) {
    Log.e(GooglePayPlugin::class.simpleName, e.message, e)
    // API failures send their numeric status code instead of the message text.
    if (e is ApiException) {
        error(e.statusCode)
    } else {
        error(e.message)
    }
}

/**
 * Sends a boolean OK result, which CallbackContext's own success overloads cannot express.
 */
private fun CallbackContext.success(message: Boolean) {
    sendPluginResult(PluginResult(PluginResult.Status.OK, message))
}
