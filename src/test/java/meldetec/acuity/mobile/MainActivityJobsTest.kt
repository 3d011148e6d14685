/*
 * Runs MainActivity through AppHost under Robolectric to check what it does besides showing the
 * web app. It stores deep links in SecureDataStorage under "deeplink" and forwards pay links from
 * DeeplinkReceiver. It sends an old WebView to the update screens, reacts to native events fired
 * from the web side, delivers ITA pushes once and names page views for Instana. AppHost.start
 * creates and resumes the activity, and AppHost.controller then drives later lifecycle steps and
 * new intents. Koin is running once the app has started and is read through GlobalContext, so
 * tearDown stops it after each test.
 */
package meldetec.acuity.mobile

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.instana.android.Instana
import meldetec.acuity.mobile.appwebview.view.WebviewUpdateActivity
import meldetec.acuity.mobile.appwebview.view.WebviewUpdateInitialActivity
import meldetec.acuity.mobile.main.DeeplinkReceiver
import meldetec.acuity.mobile.push.PushNotificationHelper
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    @After fun tearDown() { stopKoin() }

    /**
     * Reads the raw stored deep link JSON; it is null when nothing is stored or the link has been
     * cleared.
     */
    private fun stored() = GlobalContext.get().get<SecureDataStorage>()["deeplink"]
    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    /**
     * Lists the activities whose manifest filters accept the URL as a browsable VIEW intent, so
     * each test can check which entry point a link reaches.
     */
    private fun handlers(url: String) = RuntimeEnvironment.getApplication().packageManager
        .queryIntentActivities(view(url).addCategory(Intent.CATEGORY_BROWSABLE), 0).map { it.activityInfo.name }

    @Test
    fun deepLinksAreStoredUntilAnIntentWithoutAppLinkResumes() {
        val link = "https://digital.finco.example/accounts/list?tab=1"
        assertEquals(listOf(MainActivity::class.java.name), handlers(link))
        AppHost.start(view(link))
        // An app link on this host is stored as a route made of its path and query:
        // "/accounts/list?tab=1".
        assertEquals("""{"route":"/accounts/list?tab=1"}""", stored())
        AppHost.controller.newIntent(view("https://pay.finco.example/payme/AB12CD"))
        // A payme link stores only its final code, here AB12CD, as paymelink.
        assertEquals("""{"paymelink":"AB12CD"}""", stored())
        AppHost.controller.newIntent(view("https://pay55.finco.example/payme/cpay"))
        assertEquals("""{"symlink":"meldetecPayPayment"}""", stored())
        // Neither this payme code nor the unrelated host below replaces the stored value; the
        // symlink from the previous link stays.
        AppHost.controller.newIntent(view("https://pay.finco.example/payme/AB0CDE"))
        AppHost.controller.newIntent(view("https://www.example.com/other"))
        assertEquals("""{"symlink":"meldetecPayPayment"}""", stored())
        // after the first session: an intent with the app link keeps it, one without clears it
        AppHost.controller.pause().stop().restart().start().newIntent(Intent().putExtra("appLink", "")).resume()
        assertEquals("""{"symlink":"meldetecPayPayment"}""", stored())
        // An intent without the appLink extra clears the stored link on resume.
        AppHost.controller.pause().newIntent(Intent().putExtra("other", 1)).resume()
        assertNull(stored())
    }

    @Test
    fun deeplinkReceiverStoresValidPayLinksAndForwardsToMainActivity() {
        AppHost.start()
        assertEquals(listOf(DeeplinkReceiver::class.java.name), handlers("https://pay.bank.example/AB12CD"))
        // The invalid link is tried first, so nothing is stored after it; the valid one then
        // stores its code.
        for ((url, expected) in listOf("https://pay.bank.example/AB0CDE" to null,
                "https://pay.bank.example/AB12CD" to """{"paymelink":"AB12CD"}""")) {
            val receiver = Robolectric.buildActivity(DeeplinkReceiver::class.java, view(url)).create().get()
            val forwarded = shadowOf(receiver).nextStartedActivity
            assertEquals(MainActivity::class.java.name, forwarded.component!!.className)
            // Every link is forwarded with an empty appLink extra, the same extra that keeps a
            // stored link on resume in the first test.
            assertEquals("", forwarded.getStringExtra("appLink"))
            assertEquals(expected, stored())
            // The receiver finishes after forwarding, whether or not the link was valid.
            assertTrue(receiver.isFinishing)
        }
        assertTrue(GlobalContext.get().get<DeepLinkHandler>().hasDeeplink())
    }

    @Test
    fun oldWebViewOpensTheUpdateScreensUntilNeverShowIsChecked() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // A WebView version of 70.0.3538.110 makes the first start open the initial update screen.
        AppHost.start(webViewVersion = "70.0.3538.110")
        assertEquals(WebviewUpdateInitialActivity::class.java.name, app.nextStartedActivity.component!!.className)
        val initial = Robolectric.buildActivity(WebviewUpdateInitialActivity::class.java).setup().get()
        initial.findViewById<Button>(R.id.update_initial_button).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.webview",
            shadowOf(initial).nextStartedActivity.dataString)

        // The next resume opens the other update screen, WebviewUpdateActivity, and not the
        // initial one again.
        AppHost.controller.pause().resume()
        assertEquals(WebviewUpdateActivity::class.java.name, app.nextStartedActivity.component!!.className)
        val update = Robolectric.buildActivity(WebviewUpdateActivity::class.java).setup().get()
        update.findViewById<Button>(R.id.update_button).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(update).nextStartedActivity.action)
        update.findViewById<Button>(R.id.update_dismiss_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val restart = shadowOf(update).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.getBooleanExtra("SKIP_WEBVIEW_CHECK", false))

        update.findViewById<CheckBox>(R.id.update_check_box).isChecked = true
        AppHost.controller.pause().resume()
        // generateSequence takes started activities until none are left, and none of them may be
        // an update screen once "never show" is checked.
        assertTrue(generateSequence { app.nextStartedActivity }.none { it.component?.className?.contains("WebviewUpdate") == true })
    }

    /**
     * Sends a bridge call to the broadcaster plugin's fireNativeEvent method with the event name
     * and its data. The answer must not be null.
     */
    private fun fire(activity: MainActivity, event: String, data: JSONObject = JSONObject()) =
        AppHost.call(activity, AppHost.cordova(event, "broadcaster", "fireNativeEvent", JSONArray().put(event).put(data)))!!

    private fun idleUntil(done: () -> Boolean) {
        // Idles the main looper and sleeps 5 ms on each pass, until done() holds or 5 seconds have
        // passed; it never fails on its own.
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    @Test
    fun nativeEventsFromTheWebSide() {
        val activity = AppHost.start()
        AppHost.controller.pause()
        assertTrue(fire(activity, "meldetecNativeShowConnectionError").getBoolean("success"))
        // The condition always gives false after a 200 ms sleep, so this idles for the whole 5
        // seconds, about 24 passes. That shows a paused activity is not replaced even though the
        // event call succeeds.
        idleUntil { false.also { Thread.sleep(200) } }
        assertSame(activity, AppHost.controller.get())
        AppHost.controller.resume()
        fire(activity, "meldetecNativeShowConnectionError")
        // Once resumed, the same event replaces the activity with a new instance, which must reach
        // RESUMED.
        idleUntil { AppHost.controller.get() !== activity }
        assertNotSame(activity, AppHost.controller.get())
        assertEquals(Lifecycle.State.RESUMED, AppHost.controller.get().lifecycle.currentState)
        val recreated = AppHost.controller.get()
        // The retry event also recreates the activity.
        fire(recreated, "meldetecNativeRetryConnectionWebView")
        idleUntil { AppHost.controller.get() !== recreated }
        assertNotSame(recreated, AppHost.controller.get())

        val current = AppHost.controller.get()
        fire(current, "meldetecNativeError", JSONObject().put("code", "E42"))
        idleUntil { ShadowLog.getLogsForTag("NativeErrorBroadcastReceiver").isNotEmpty() }
        assertEquals("Native error reported by the web side: {code=E42}",
            ShadowLog.getLogsForTag("NativeErrorBroadcastReceiver").map { it.msg }.distinct().single())
    }

    @Test
    fun eachItaPushReachesTheWebSideOnce() {
        val activity = AppHost.start()
        val events = mutableListOf<String>()
        // Drains the JavaScript queued for the web side and keeps only the calls that mention
        // PENDING_EXTERNAL_ITA.
        val collect = { AppHost.drain { if (it.optString("js").contains("PENDING_EXTERNAL_ITA")) events.add(it.getString("js")) } }
        GlobalContext.get().get<PushNotificationHelper>().processITAPushMessage("ITA")
        collect()
        AppHost.controller.pause().resume()
        AppHost.controller.pause().resume()
        collect()
        // One push followed by two pause and resume cycles must reach the web side exactly once.
        assertEquals(1, events.size)
        GlobalContext.get().get<PushNotificationHelper>().processITAPushMessage("ITA")
        AppHost.controller.pause().resume()
        collect()
        // A second push is delivered again, so the once-only rule applies per push and not per
        // session.
        assertEquals(2, events.size)
    }

    /**
     * A minimal main-frame GET request with no headers, just enough for the client's
     * shouldInterceptRequest.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun viewRequestsAreLoggedToTheObservabilityAgent() {
        val activity = AppHost.start()
        val client = shadowOf(activity.bridge.webView).webViewClient
        Instana.view = null
        client.shouldInterceptRequest(activity.bridge.webView, request("https://localhost/assets/home.html"))
        // A request under /assets/ sets no view name.
        assertNull(Instana.view)
        client.shouldInterceptRequest(activity.bridge.webView, request("https://localhost/main/accounts.html"))
        assertEquals("Accounts", Instana.view)
        client.shouldInterceptRequest(activity.bridge.webView, request("https://localhost/features/pay/transfer.html"))
        // Page files outside assets set the view to their capitalised name: accounts.html gives
        // "Accounts" and transfer.html gives "Transfer".
        assertEquals("Transfer", Instana.view)
        // Only the two page requests are logged. The third space-separated word of each "http "
        // log line is the URL.
        assertEquals(listOf("https://localhost/main/accounts.html", "https://localhost/features/pay/transfer.html"),
            ShadowLog.getLogsForTag("Instana").filter { it.msg.startsWith("http ") }.map { it.msg.split(" ")[2] })
    }
}
