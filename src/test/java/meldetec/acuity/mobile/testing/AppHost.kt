package meldetec.acuity.mobile.testing

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.getcapacitor.MessageHandler
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.soldato.container.Native.ShadowBridge
import meldetec.acuity.mobile.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.SignalStrengthBuilder
import org.robolectric.util.ReflectionHelpers
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** Keeps every script the bridge evaluates, in order (ShadowWebView keeps only the last one). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    companion object {
        val scripts = ConcurrentLinkedQueue<String>()
    }
}

/**
 * The host's part, shared by the start command and the tests: the replacement backend on server_host's port, the
 * WebView package Capacitor checks, androidx.startup, MainActivity; then the web side's messages to the bridge and
 * the bridge's replies (the JavaScript it evaluates), as JSON.
 */
object AppHost {
    /** The bank backend's replacement, started once for the JVM; the app pins its certificate for localhost. */
    val server: BackendServer by lazy {
        BackendServer().apply {
            start(8443)
            trustInThisJvm()
            ShadowBridge.setPins("localhost", pin())
        }
    }

    /** The controller of the MainActivity last started (pause, resume, new intents: the host's part). */
    lateinit var controller: ActivityController<MainActivity>

    fun start(intent: Intent? = null, webViewVersion: String = "124.0.6367.0"): MainActivity {
        server
        RecordingWebView.scripts.clear()
        screens.clear()
        HostBiometricPrompt.shown.clear()
        HostBiometricPrompt.error = null
        ShadowWebView.setCurrentWebViewPackage(
            PackageInfo().apply { packageName = "com.google.android.webview"; versionName = webViewVersion }
        )
        Robolectric.setupContentProvider(InitializationProvider::class.java, "meldetec.acuity.mobile.androidx-startup")
        // Firebase starts from its init provider; an app left from an earlier test in this JVM goes first
        FirebaseApp.getApps(RuntimeEnvironment.getApplication()).forEach { it.delete() }
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "meldetec.acuity.mobile.firebaseinitprovider")
        // a debug build: Capacitor then logs the errors it does not send back to the web side
        RuntimeEnvironment.getApplication().applicationInfo.flags =
            RuntimeEnvironment.getApplication().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // online: the active network, a mobile one named as a phone names it, reaches the internet (validated),
        // with the link bandwidths an LTE phone estimates for it (30 Mbps down, 12 Mbps up)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        ReflectionHelpers.setField(connectivity.activeNetworkInfo, "mTypeName", "MOBILE")
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).setLinkDownstreamBandwidthKbps(30_000)
            shadowOf(it).setLinkUpstreamBandwidthKbps(12_000)
        })
        controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        val activity = controller.setup().get()
        // on a mobile network the phone has a signal strength (LTE, RSRP -90 dBm)
        val signal = SignalStrengthBuilder.newBuilder()
            .setCellSignalStrengths(listOf(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build()
        listOf(RuntimeEnvironment.getApplication(), activity)
            .forEach { shadowOf(it.getSystemService(TelephonyManager::class.java)).setSignalStrength(signal) }
        return activity
    }

    /** The user answers the permission dialog the activity opened first: grants or denies all it asks; returns their names. */
    fun answerPermissionDialog(activity: Activity, grant: Boolean): List<String> {
        val dialog = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }.intent
        val names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) shadowOf(activity.application).grantPermissions(*names)
        val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        return names.toList()
    }

    /**
     * A device with a screen lock and an enrolled fingerprint that the app may use (USE_BIOMETRIC): Robolectric's
     * device has no screen lock when it makes the application, so the app starts again as on such a device. Call
     * before [start].
     */
    fun withBiometrics() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        stopKoin()
        app.onCreate()
    }

    /** Runs the main looper until [condition] holds (the app works on other threads too); fails after 15 s. */
    fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Posts [message] as window.androidBridge.postMessage does. */
    fun post(activity: MainActivity, message: String) {
        val handler = shadowOf(activity.bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler
        handler.postMessage(message)
    }

    /**
     * Replies (and other scripts) evaluated so far, each as JSON; [onReply] sees them in order. Cordova results that
     * are ready together reach the web view as one script, try{A}finally{try{B}finally{C}}; each is seen alone.
     */
    fun drain(onReply: (JSONObject) -> Unit) {
        ShadowLooper.idleMainLooper()
        while (true) {
            val js = RecordingWebView.scripts.poll() ?: return
            if (!js.startsWith("try{")) onReply(asJson(js))
            else js.split("}finally{").forEach { onReply(asJson(it.removePrefix("try{").trimEnd('}'))) }
        }
    }

    /**
     * Posts [message] and waits for the reply to its callbackId, or for an error the bridge logs instead of replying
     * (as for a method the plugin does not have): {callbackId, bridgeError}. Null after [timeoutMs].
     */
    fun call(activity: MainActivity, message: String, timeoutMs: Long = 15_000, user: (Activity) -> Unit = {}, seen: (JSONObject) -> Unit = {}): JSONObject? {
        val callbackId = JSONObject(message).getString("callbackId")
        val logged = ShadowLog.getLogs().size
        post(activity, message)
        val deadline = System.currentTimeMillis() + timeoutMs
        var reply: JSONObject? = null
        var errorSeen = Long.MAX_VALUE
        while (reply == null && System.currentTimeMillis() < deadline) {
            drain { seen(it); if (reply == null && it.optString("callbackId") == callbackId) reply = it }
            runStartedScreens(activity, user)
            val error = ShadowLog.getLogs().drop(logged).firstOrNull { it.type == Log.ERROR && it.tag.startsWith("Capacitor") }
            // a rejection with an exception is logged too, just before its reply
            if (error != null) errorSeen = minOf(errorSeen, System.currentTimeMillis())
            if (reply == null && error != null && System.currentTimeMillis() - errorSeen > 300) {
                reply = JSONObject().put("callbackId", callbackId).put("bridgeError", listOfNotNull(error.msg, error.throwable?.toString()).joinToString(": "))
                seen(reply!!)
            }
            if (reply == null) Thread.sleep(5)
        }
        return reply
    }

    /**
     * The start's user, on MainActivity and each screen the app opened: grants the permissions it asks for, accepts the
     * selfie it shows.
     */
    fun user(screen: Activity) {
        if (shadowOf(screen).peekNextStartedActivityForResult()?.intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            answerPermissionDialog(screen, grant = true)
        }
        screen.findViewById<View>(screen.resources.getIdentifier("accept_photo_button", "id", screen.packageName))
            ?.takeIf { it.isShown && it.isClickable }?.performClick()
    }

    /** Screens the app started for a result that are still open, with the intent that started each. */
    private val screens = mutableListOf<Pair<ActivityController<Activity>, Intent>>()

    /**
     * Android's part for the screens the app started for result: lets [user] act on MainActivity and each open screen;
     * destroys each screen that has finished and hands its result back (as Android does once the screen below has
     * resumed); then opens a newly started screen. The surfaces an open screen shows are created.
     */
    @Suppress("UNCHECKED_CAST")
    private fun runStartedScreens(activity: MainActivity, user: (Activity) -> Unit) {
        screens.toList().forEach { (controller, intent) ->
            val opened = controller.get()
            showSurfaces(opened.window.decorView)
            if (!opened.isFinishing) user(opened)
            if (opened.isFinishing) {
                screens.remove(controller to intent)
                controller.pause().stop().destroy()
                shadowOf(activity).receiveResult(intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
            }
        }
        user(activity)
        val started = shadowOf(activity).peekNextStartedActivityForResult()
        val screen = started?.intent?.component?.className?.let { Class.forName(it) as Class<Activity> }
        if (screen != null) {
            shadowOf(activity).nextStartedActivityForResult
            val controller = Robolectric.buildActivity(screen, started.intent).setup()
            ShadowLooper.idleMainLooper()
            // the display draws the screen once (a view that lays itself out when drawn, as the selfie HUD's oval, has its size)
            val decor = controller.get().window.decorView
            decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
            screens.add(controller to started.intent)
        }
    }

    /** SurfaceViews whose surface is created. */
    private val shownSurfaces = WeakHashMap<SurfaceView, Unit>()

    /** Creates the surface of each SurfaceView under [view] the first time it is seen, as the display does. */
    fun showSurfaces(view: View) {
        if (view is SurfaceView && shownSurfaces.put(view, Unit) == null) {
            val holder = shadowOf(view).fakeSurfaceHolder
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { showSurfaces(view.getChildAt(it)) }
    }

    /** Closes the screens still open (the user leaves them). */
    fun closeScreens() {
        screens.forEach { it.first.pause().stop().destroy() }
        screens.clear()
    }

    /** A Capacitor plugin call as the web side posts it. */
    fun capacitor(callbackId: String, pluginId: String, methodName: String, options: JSONObject = JSONObject()) =
        JSONObject().put("type", "message").put("callbackId", callbackId).put("pluginId", pluginId)
            .put("methodName", methodName).put("options", options).toString()

    /** A Cordova exec as the web side posts it. */
    fun cordova(callbackId: String, service: String, action: String, args: JSONArray = JSONArray()) =
        JSONObject().put("type", "cordova").put("callbackId", callbackId).put("service", service)
            .put("action", action).put("actionArgs", args.toString()).toString()

    private fun asJson(js: String): JSONObject {
        val capacitor = Regex("""^window\.Capacitor\.fromNative\((.*)\)$""", RegexOption.DOT_MATCHES_ALL).find(js.trim())
        if (capacitor != null) return JSONObject(capacitor.groupValues[1])
        val cordova = Regex("""^cordova\.callbackFromNative\('([^']*)',(true|false),(\d+),(.*),(true|false)\);$""",
            RegexOption.DOT_MATCHES_ALL).find(js.trim())
        if (cordova != null) {
            val (id, success, status, args, keep) = cordova.destructured
            return JSONObject().put("callbackId", id).put("success", success.toBoolean()).put("status", status.toInt())
                .put("args", JSONArray(args)).put("keepCallback", keep.toBoolean())
        }
        return JSONObject().put("js", js)
    }
}
