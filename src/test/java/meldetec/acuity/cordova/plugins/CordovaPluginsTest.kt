/*
 * Drives the app's Cordova plugins through AppHost the way the web bridge does. Each call gets its
 * own callbackId, and each JSON reply is read for its success flag and its args. Tests start
 * MainActivity with AppHost.start and set Robolectric shadows for permissions, network, accounts,
 * location and the content resolver, before or between calls. They then check both the replies and
 * their side effects, such as started intents, inserted media rows, shortcuts and lines logged
 * under the Instana tag. Koin is stopped after every test so the next start can begin it afresh.
 */
package meldetec.acuity.cordova.plugins

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.soldato.container.Security.Strings
import meldetec.acuity.cordova.plugins.trustmanager.google.GoogleTrustManagerImpl
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File

/** The Cordova plugins config.xml registers, reached as the web side's exec reaches them. */
@RunWith(RobolectricTestRunner::class)
class CordovaPluginsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only ever grows, so callbackIds never repeat within a test. Tests that wait for a late reply
     * rebuild the last call's id as service name plus this counter.
     */
    private var callCount = 0

    @After fun tearDown() { stopKoin() }

    /**
     * Wraps the varargs in a JSONArray and builds the callbackId from the service name and the
     * next count, so the third GeoLocation call is "GeoLocation3". A short timeoutMs is passed
     * where the plugin answers only later, after a dialog or picker, or never; the call then
     * yields null.
     */
    private fun exec(activity: MainActivity, service: String, action: String, vararg args: Any?, timeoutMs: Long = 15_000) =
        AppHost.call(activity, AppHost.cordova("$service${++callCount}", service, action, JSONArray(args)), timeoutMs)

    /**
     * Pops the next activity the application was asked to start, so each call consumes one start
     * in order.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    private fun wifi(on: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The type argument is 1 for Wi-Fi and 0 for mobile. The type name is set separately by
        // reflection because newInstance takes no name.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, if (on) 1 else 0, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(info, "mTypeName", if (on) "WIFI" else "MOBILE")
        shadowOf(manager).setActiveNetworkInfo(info)
        // The capabilities are attached to the same active network the info describes, so type,
        // transport and validation agree. VALIDATED and NOT_VPN are added in both states.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(if (on) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            // The diagnostics test expects this -60 to come back as 80 percent and GREAT once
            // Wi-Fi is on.
            ReflectionHelpers.setField(it, "mSignalStrength", -60)
        })
    }

    @Test
    fun secureStorage() {
        val activity = AppHost.start()
        // A JSON object value is parsed on the way back, so getItem returns it under message as an
        // object rather than text.
        assertEquals("Success", exec(activity, "SecureStoragePlugin", "setItem", "profile", """{"name":"Thandi"}""")!!.getJSONArray("args").getJSONObject(0).getString("message"))
        assertEquals("Thandi", exec(activity, "SecureStoragePlugin", "getItem", "profile")!!.getJSONArray("args").getJSONObject(0).getJSONObject("message").getString("name"))
        exec(activity, "SecureStoragePlugin", "setSecureItem", "pin", "4321")
        // Secure items reply with the bare string as the first arg, not wrapped in a message
        // object as getItem does.
        assertEquals("4321", exec(activity, "SecureStoragePlugin", "getSecureItem", "pin")!!.getJSONArray("args").getString(0))
        exec(activity, "SecureStoragePlugin", "removeItem", "profile")
        val missing = exec(activity, "SecureStoragePlugin", "getItem", "profile")!!
        // After removeItem the lookup fails, with success false and its own message.
        assertEquals(false, missing.getBoolean("success"))
        assertEquals("Key value not found", missing.getJSONArray("args").getJSONObject(0).getString("message"))
        // setItem with a key but no value is rejected before anything is stored.
        assertEquals("Invalid command", exec(activity, "SecureStoragePlugin", "setItem", "only-key")!!.getJSONArray("args").getJSONObject(0).getString("message"))

        // a value that is no JSON object comes back as its text
        exec(activity, "SecureStoragePlugin", "setItem", "note", "plain text")
        assertEquals("plain text", exec(activity, "SecureStoragePlugin", "getItem", "note")!!.getJSONArray("args").getJSONObject(0).getString("message"))
        // two calls posted together: each caller gets its own reply
        AppHost.post(activity, AppHost.cordova("first", "SecureStoragePlugin", "getItem", JSONArray(listOf("note"))))
        AppHost.post(activity, AppHost.cordova("second", "SecureStoragePlugin", "getItem", JSONArray(listOf("pin"))))
        val replies = mutableMapOf<String, String>()
        AppHost.await("both replies") {
            // drain can hand over messages without args. Only real replies are recorded, keyed by
            // callbackId, and polling ends once both have arrived.
            AppHost.drain { reply ->
                if (reply.has("args")) replies[reply.getString("callbackId")] = reply.getJSONArray("args").getJSONObject(0).getString("message")
            }
            replies.size == 2
        }
        assertEquals(mapOf("first" to "plain text", "second" to "4321"), replies)
    }

    @Test
    fun secureStorageRecoversFromPrefsItCannotDecrypt() {
        // prefs restored from another device: a keyset encrypted with a master key this device lacks; the app starts
        app.getSharedPreferences(Strings.ENCRYPTED_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
            .putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "1230" + "00".repeat(48)).commit()
        // Stopping Koin and rerunning the application's onCreate repeats app startup with the
        // unreadable prefs already in place. A startup that threw would fail here, before any
        // storage call.
        stopKoin()
        app.onCreate()
        val activity = AppHost.start()
        exec(activity, "SecureStoragePlugin", "setItem", "profile", """{"name":"Thandi"}""")
        // Storage must still round-trip after recovering from the prefs it could not read.
        assertEquals("Thandi", exec(activity, "SecureStoragePlugin", "getItem", "profile")!!.getJSONArray("args").getJSONObject(0).getJSONObject("message").getString("name"))
    }

    @Test
    fun googleTrustManagerReportsEveryAccount() {
        val activity = AppHost.start()
        shadowOf(AccountManager.get(app)).apply {
            // Accounts are added after the activity starts, so addAccounts has to read them at
            // call time. The expected array keeps the order in which they were added.
            addAccount(Account("thandi@example.com", "com.google"))
            addAccount(Account("work@example.com", "com.google"))
        }
        val data = JSONObject()
        // Results are written into the passed data object under google-play-ids, not returned.
        GoogleTrustManagerImpl().addAccounts(data, JSONObject(), activity)
        assertEquals("""["thandi@example.com","work@example.com"]""", data.getJSONObject("google-play-ids").getJSONArray("account").toString())
    }

    @Test
    fun diagnostics() {
        val activity = AppHost.start()
        val local = exec(activity, "DiagnosticsPlugin", "latencyTest", "https://localhost:8443/", 3000)!!.getJSONArray("args").getJSONObject(0)
        // The reply's own text is the failure message. A reachable address must carry a positive
        // latency and neither error key.
        assertTrue(local.toString(), !local.has("connect-error") && !local.has("dns-error") && local.getLong("latency") > 0)
        // Nothing listens on port 1, so the connection is refused and reported as connect-error
        // rather than dns-error.
        val closed = exec(activity, "DiagnosticsPlugin", "latencyTest", "http://localhost:1/", 3000)!!.getJSONArray("args").getJSONObject(0)
        assertEquals("No connection", closed.getString("connect-error"))
        // Names under .invalid never resolve, which drives the dns-error branch.
        val unknown = exec(activity, "DiagnosticsPlugin", "latencyTest", "no-such-host.invalid", 3000)!!.getJSONArray("args").getJSONObject(0)
        assertEquals("DNS Error", unknown.getString("dns-error"))
        // the test's own connections don't follow redirects; the app's other connections still do
        assertTrue(java.net.HttpURLConnection.getFollowRedirects())

        // Only the camera permission is granted, so location must read false.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val permissions = exec(activity, "DiagnosticsPlugin", "permissionsCheck")!!.getJSONArray("args").getJSONObject(0)
        assertEquals(true, permissions.getBoolean("camera"))
        assertEquals(false, permissions.getBoolean("location"))

        // the phone's mobile network: online, its link bandwidths and its signal level (LTE, RSRP -90 dBm: level 3)
        val mobile = exec(activity, "DiagnosticsPlugin", "networkInformation")!!.getJSONArray("args").getJSONObject(0)
        assertEquals(true, mobile.getBoolean("internet"))
        assertEquals(30_000, mobile.getInt("download-kbps"))
        assertEquals(12_000, mobile.getInt("upload-kbps"))
        assertEquals("MOBILE", mobile.getString("network-type"))
        assertEquals("GOOD", mobile.getString("signal-strength"))

        // Switching to Wi-Fi moves the plugin to the signal-percent and quality readings it gives
        // for Wi-Fi, built from the strength set in wifi().
        wifi(true)
        val network = exec(activity, "DiagnosticsPlugin", "networkInformation")!!.getJSONArray("args").getJSONObject(0)
        assertEquals("WIFI", network.getString("network-type"))
        assertEquals(80, network.getInt("signal-strength-percent"))
        assertEquals("GREAT", network.getString("signal-strength"))
        // Both network states carry NOT_VPN, so no VPN is reported.
        assertEquals(false, network.getBoolean("vpn-detected"))
    }

    @Test
    fun webViewStoreAndSharePages() {
        val activity = AppHost.start()
        val info = exec(activity, "UpdateWebView", "get_active_webview_info")!!.getJSONArray("args").getJSONObject(0)
        assertEquals("124.0.6367.0", info.getString("versionName"))
        // The reply comes back before the intent is checked, so the store activity has already
        // been started by then.
        assertEquals("success", exec(activity, "UpdateWebView", "launch_playstore")!!.getJSONArray("args").getString(0))
        val store = started()
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.webview", store.dataString)
        // The intent is pinned to the store app's package, not left for any browser to handle.
        assertEquals("com.android.vending", store.`package`)

        assertEquals("Shared: hello", exec(activity, "ShareContentPlugin", "shareText", "hello")!!.getJSONArray("args").getJSONObject(0).getString("message"))
        // shareText wraps the text intent in a chooser; the inner intent travels as EXTRA_INTENT.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("hello", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun downloadQR() {
        val activity = AppHost.start()
        // A real 8 by 8 JPEG is produced so the plugin is given bytes that decode as an image.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val resolver = shadowOf(activity.contentResolver)
        val saved = exec(activity, "MeldetecCordovaPluginDownload", "downloadQR", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT))!!
        assertEquals(true, saved.getJSONArray("args").getBoolean(0))
        // The last insert through the content resolver is the one downloadQR made. Its values give
        // the folder and type of the saved file.
        val values = resolver.insertStatements.last().contentValues
        assertEquals("DCIM/Meldetec QR", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // Text that is not valid Base64 is answered with false rather than an error status.
        assertEquals(false, exec(activity, "MeldetecCordovaPluginDownload", "downloadQR", "not*base64")!!.getJSONArray("args").getBoolean(0))
    }

    @Test
    fun filePicker() {
        val activity = AppHost.start()
        val uri = Uri.fromFile(File(activity.filesDir, "statement.pdf").apply { writeText("%PDF") })
        // Runs once with a picked file and once with a cancel; each round makes a new call, so
        // callCount names that round's callbackId.
        for ((code, data) in listOf(Activity.RESULT_OK to Intent().setData(uri), Activity.RESULT_CANCELED to null)) {
            // No reply comes until the picker returns, so the short wait yields null.
            assertNull(exec(activity, "FilePicker", "pickfile", "application/pdf", timeoutMs = 1_000))
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            assertEquals("application/pdf", picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!![0])
            // Delivering the result to the activity is what lets the plugin answer the pending
            // call.
            shadowOf(activity).receiveResult(picker.intent, code, data)
            var reply: JSONObject? = null
            AppHost.drain { if (it.optString("callbackId") == "FilePicker$callCount") reply = it }
            val result = reply!!.getJSONArray("args").getJSONObject(0)
            // A picked file answers with success and its URI; a cancel answers with a message
            // only.
            if (data != null) assertEquals(listOf("success", uri.toString()), listOf(result.getString("message"), result.getString("uri")))
            else assertEquals("no file picked", result.getString("message"))
        }
    }

    @Test
    fun quickActions() {
        val activity = AppHost.start()
        val routes = JSONArray("""[{"shortLabel":"Pay","longLabel":"Pay someone","route":"/payments/pay"}]""")
        assertEquals(true, exec(activity, "QuickActionsPlugin", "addQuickActions", routes)!!.getBoolean("success"))
        // A single route must produce exactly one dynamic shortcut; single() fails on zero or
        // more.
        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals("/payments/pay", shortcut.id)
        assertEquals("Pay someone", shortcut.longLabel.toString())
        // The shortcut opens an https deep link built from the app's hostname string plus the
        // route, handled by MainActivity.
        assertEquals("https://" + app.getString(meldetec.acuity.mobile.R.string.digital_deep_link_hostname) + "/payments/pay", shortcut.intent!!.dataString)
        assertEquals(MainActivity::class.java.name, shortcut.intent!!.component!!.className)
    }

    @Test
    fun geoLocation() {
        val activity = AppHost.start()
        // Before any permission is granted the plugin answers with code 2.
        assertEquals(2, exec(activity, "GeoLocation", "checkGeoPermission")!!.getJSONArray("args").getJSONObject(0).getInt("code"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        // All three providers are enabled together with location itself, so the next request can
        // answer 0.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER).forEach { locations.setProviderEnabled(it, true) }
        assertEquals(0, exec(activity, "GeoLocation", "requestGeoPermission")!!.getJSONArray("args").getJSONObject(0).getInt("code"))

        // Turning off only the network provider makes checkGeoPermission ask through a dialog
        // instead of replying at once.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertNull(exec(activity, "GeoLocation", "checkGeoPermission", timeoutMs = 1_000))
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(alert).message.contains("Google Location Accuracy"))
        // The reply for this call arrives only after the dialog's negative button is clicked, so
        // it is collected by callbackId.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        var reply: JSONObject? = null
        AppHost.drain { if (it.optString("callbackId") == "GeoLocation$callCount") reply = it }
        assertEquals(0, reply!!.getJSONArray("args").getJSONObject(0).getInt("code"))
        // Backing out of the dialog answers as its negative button does
        assertNull(exec(activity, "GeoLocation", "checkGeoPermission", timeoutMs = 1_000))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).cancel()
        // Cleared so the reply left from the previous dialog cannot satisfy this check.
        reply = null
        AppHost.drain { if (it.optString("callbackId") == "GeoLocation$callCount") reply = it }
        assertEquals(0, reply!!.getJSONArray("args").getJSONObject(0).getInt("code"))

        val none = exec(activity, "GeoLocation", "requestGeoInfo")!!
        // With no stored positions the plugin answers with plain text instead of a geo object.
        assertEquals("No data available", none.getJSONArray("args").getString(0))
        // requestGeoInfo reads its positions from secure storage under these keys, so setting them
        // here is how the test feeds it.
        exec(activity, "SecureStoragePlugin", "setItem", "geo-fine", """{"latitude":-33.92,"longitude":18.42}""")
        exec(activity, "SecureStoragePlugin", "setItem", "geo-coarse", """{"latitude":-24.65,"longitude":25.91}""")
        val geo = exec(activity, "GeoLocation", "requestGeoInfo")!!.getJSONArray("args").getJSONObject(0).getJSONObject("geo")
        assertEquals(true, geo.getJSONObject("geo-fine").getBoolean("za")) // Cape Town
        assertEquals(false, geo.getJSONObject("geo-coarse").getBoolean("za")) // Gaborone
    }

    @Test
    fun storeFlowsWithoutThePlayStore() {
        val activity = AppHost.start()
        val update = exec(activity, "InAppUpdate", "doUpdate")!!
        // Without the Play Store services, doUpdate answers with error 9 in its reply.
        assertEquals(9, update.getJSONArray("args").getJSONObject(0).getInt("error"))
        val review = exec(activity, "AppReview", "reviewApp")!!
        assertEquals(false, review.getBoolean("success"))
        assertTrue(review.getJSONArray("args").getString(0).contains("Play Store"))
        assertEquals(false, exec(activity, "AppReview", "hasUserReviewedApp")!!.getJSONArray("args").getBoolean(0))
        // hasUserReviewedApp reads the appreview item in secure storage; resetAppReviewStatus
        // clears it again.
        exec(activity, "SecureStoragePlugin", "setItem", "appreview", "true")
        assertEquals(true, exec(activity, "AppReview", "hasUserReviewedApp")!!.getJSONArray("args").getBoolean(0))
        assertEquals(true, exec(activity, "AppReview", "resetAppReviewStatus")!!.getJSONArray("args").getBoolean(0))
        assertEquals(false, exec(activity, "AppReview", "hasUserReviewedApp")!!.getJSONArray("args").getBoolean(0))
    }

    @Test
    fun instanaAndXmlHttpRequestReachTheAgent() {
        val activity = AppHost.start()
        // Reads the messages logged under the Instana tag, one per event or request the agent
        // received.
        fun agent() = ShadowLog.getLogsForTag("Instana").map { it.msg }
        // The event call never replies, so the short wait yields null. The logged line carries the
        // view, the metadata and the error last.
        assertNull(exec(activity, "InstanaPlugin", "event", "login", "pay", "Payments", "payments", "ui", 1700000000000, 120, "trace-1", "timeout", timeoutMs = 500))
        assertTrue(agent().last(), agent().last().startsWith("event pay view=Payments meta={"))
        assertTrue(agent().last(), agent().last().contains("action_performed=login") && agent().last().endsWith("error=timeout"))
        // Each of these actions logs its own name as action_performed.
        for (action in listOf("submit", "tap", "gesture", "open_view")) {
            exec(activity, "InstanaPlugin", action, "pay", "Payments", "payments", "ui", 1, 2, null, null, timeoutMs = 500)
            assertTrue(agent().last(), agent().last().contains("action_performed=$action"))
        }

        wifi(false)
        val before = agent().size
        // With the active network set to mobile, logWebRequest logs nothing, so the count of agent
        // lines is unchanged.
        assertNull(exec(activity, "XmlHttpRequest", "logWebRequest", 200, "https://localhost:8443/x", "A: b", "GET", timeoutMs = 500))
        assertEquals(before, agent().size)
        wifi(true)
        exec(activity, "XmlHttpRequest", "logInteraction", "GET", "features/home/account.html", true, null, timeoutMs = 500)
        // logInteraction sets the agent's view from the page path, here account.html giving
        // Account.
        assertEquals("Account", com.instana.android.Instana.view)
        exec(activity, "XmlHttpRequest", "logWebRequest", 201, "https://localhost:8443/x", "A: b", "POST", timeoutMs = 500)
        // Back on Wi-Fi, the request is logged as method, URL and status code.
        assertTrue(agent().last(), agent().last().startsWith("http POST https://localhost:8443/x -> 201"))
    }
}
