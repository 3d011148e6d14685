/*
 * Dispatches each non-null received intent to one of two optional listeners. Intents carrying a
 * "retry" extra go to the retry listener, and all others go to the receive listener. sendEvent
 * publishes a result string under the TOPIC action through the app-local broadcast manager.
 */
package meldetec.acuity.cordova.plugins.broadcaster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class DeviceBindingBroadcastReceiver : BroadcastReceiver() {
    private var onReceiveListener: OnReceiveListener? = null
    private var onRetryListener: OnRetryListener? = null
    companion object {
         const val TOPIC = "appInstallationResult"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        // Only the presence of the extra matters, not its value. If no listener is set for the
        // chosen branch, the intent is silently dropped.
        if (intent.hasExtra("retry")) {
            onRetryListener?.onRetry(context,intent)
        } else {
            onReceiveListener?.onReceive(context, intent)
        }
    }

    /**
     * The string goes in the "result" extra. The broadcast stays local to the app, so only
     * receivers registered with LocalBroadcastManager see it.
     */
    fun sendEvent(context: Context, event: String) {
        val intent = Intent(TOPIC)
        intent.putExtra("result", event)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun setOnReceiveListener(listener: OnReceiveListener) {
        this.onReceiveListener = listener
    }

    fun setOnRetryListener(listener: OnRetryListener) {
        this.onRetryListener = listener
    }

    interface OnReceiveListener {
        fun onReceive(context: Context?, intent: Intent?)
    }

    interface OnRetryListener {
        fun onRetry(context: Context?, intent: Intent?)
    }
}
