package meldetec.acuity.cordova.plugins

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterfaceImpl
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Cordova's side of a plugin call, as the bridge does it: an AppCompat activity with the real CordovaInterfaceImpl. */
class PluginHost {
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val cordova = CordovaInterfaceImpl(activity)

    fun <T : CordovaPlugin> load(plugin: T): T = plugin.apply { privateInitialize(javaClass.simpleName, this@PluginHost.cordova, null, null) }

    fun exec(plugin: CordovaPlugin, action: String, vararg args: Any?): Callback =
        Callback().also { assertTrue(plugin.execute(action, JSONArray(args), it)) }

    /** Opens the screen the plugin started for result, as Android would; [use] plays the user. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> openStartedScreen(use: (A) -> Unit = {}): A {
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<A>, started.intent).setup().get()
        use(screen)
        idle()
        cordova.onActivityResult(started.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return screen
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** Records what the plugin sends back to the web side. */
class Callback : CallbackContext("test", null) {
    val results = CopyOnWriteArrayList<PluginResult>()

    override fun sendPluginResult(pluginResult: PluginResult) {
        results += pluginResult
    }

    /** The first result, waiting for work the plugin runs off the main thread. */
    fun await(): PluginResult {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            results.firstOrNull()?.let { return it }
            Thread.sleep(10)
        }
        fail("no result")
        throw AssertionError()
    }

    /** The first result's value (String, Int, Boolean, JSONArray or JSONObject) once it has [status]. */
    fun value(status: PluginResult.Status = PluginResult.Status.OK): Any =
        await().let { assertEquals(it.message, status.ordinal, it.status); JSONTokener(it.message).nextValue() }
}
