package meldetec.acuity.cordova.plugins.broadcaster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

/**
 * Receives the native error event that the web side fires through the broadcaster plugin and
 * logs it with its data.
 */
class NativeErrorBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != ACTION_NATIVE_ERROR) return
        Log.e(TAG, "Native error reported by the web side: ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) }}")
    }

    companion object {
        private const val TAG = "NativeErrorBroadcastReceiver"
        const val ACTION_NATIVE_ERROR = "meldetecNativeError"
        val intentFilter: IntentFilter get() = IntentFilter(ACTION_NATIVE_ERROR)
    }
}
