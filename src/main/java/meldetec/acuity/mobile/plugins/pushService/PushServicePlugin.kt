/*
 * Exposes two Capacitor plugin methods to the web layer: one registers a push token through an
 * injected NotificationHandler, the other asks for the notification permission when needed. Both
 * run on a coroutine scope held by the plugin. Registration resolves the call before the token
 * work starts, and the permission call resolves once the request is issued, not once the user
 * answers.
 */
package meldetec.acuity.mobile.plugins.pushService

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import meldetec.acuity.mobile.push.NotificationHandler
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@CapacitorPlugin(name = "PushService")
class PushServicePlugin : Plugin(), KoinComponent {
    private val itaEventName = "PENDING_EXTERNAL_ITA"

    /**
     * Koin resolves the handler on first access, so the first registerPushToken call triggers the
     * lookup.
     */
    internal val notificationHandler: NotificationHandler by inject()

    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    @PluginMethod
    fun registerPushToken(call: PluginCall) {
        coroutineScope.launch {
            call.resolve()
            notificationHandler.registerPushToken()
        }
    }

    @PluginMethod
    fun requestNotificationPermission(call: PluginCall) {
        coroutineScope.launch {
            requestNotificationPermission()
            call.resolve()
        }
    }

    private fun requestNotificationPermission() {
        // Bridge already returns these types; the non-null declarations make a null throw here.
        val context: Context = bridge.context
        val activity: AppCompatActivity = bridge.activity

        // Below API 33 (TIRAMISU) notification permission is not a runtime grant, so nothing is
        // requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10016
            )
        }
    }
}
