/*
 * Covers push-token registration, the notification permission request and the handling of incoming
 * messages, with MainActivity started by AppHost. The outcome of a registration is observed only
 * through log lines that logged counts, and through the server's push registrations keyed by
 * appId. Messages are built as RemoteMessage bundles and handed straight to the messaging service
 * the manifest declares. Their effects are read from SecureDataStorage, the scripts the bridge
 * evaluates, the shadow NotificationManager, started activities and logs.
 */
package meldetec.acuity.mobile.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.soldato.container.Native.ShadowBridge
import com.soldato.container.Security.Strings
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Counts every log message under the tag that contains the text, so the exact counts below
     * expect each outcome to be logged once per attempt.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { it.msg.contains(text) }

    @Test
    fun registerPushTokenAndRequestNotificationPermission() {
        val activity = AppHost.start()
        val appId = AppHost.call(activity, AppHost.capacitor("a", "AppInstallation", "getAppInstallation"))!!
            .getJSONObject("data").getString("appId")
        // Success here only means the call was accepted; the registration finishes later, which is
        // why the outcome is awaited in the logs.
        fun register(id: String) = assertTrue(AppHost.call(activity, AppHost.capacitor(id, "PushService", "registerPushToken"))!!.getBoolean("success"))

        // the server's certificate no longer matches the pin: the registration fails and is logged
        ShadowBridge.setPins("localhost", "AAAA")
        try {
            // The call still succeeds while the pin mismatch is in effect; only the log shows the
            // failure.
            register("r1")
            AppHost.await("the logged failure") { logged("PushServiceImpl", "Failed to register push token") == 1 }
        } finally {
            ShadowBridge.setPins("localhost", AppHost.server.pin())
        }

        register("r2")
        AppHost.await("the registration") { logged("PushServiceImpl", "Register push token service succeeded") == 1 }
        val registration = AppHost.server.pushRegistrations().getValue(appId)
        assertEquals("ANDROID", registration.get("platform").asString)
        // The token sent to the server is the one the messaging library hands out.
        assertEquals(FirebaseMessaging.getInstance().token.result, registration.get("token").asString)

        // A third registration after the successful one is still accepted, but within a second no
        // second success is logged.
        register("r3")
        Thread.sleep(1_000)
        assertEquals(1, logged("PushServiceImpl", "Register push token service succeeded"))

        // the user dismisses the app's first dialog; the call asks again
        AppHost.answerPermissionDialog(activity, grant = false)
        assertTrue(AppHost.call(activity, AppHost.capacitor("n", "PushService", "requestNotificationPermission"))!!.getBoolean("success"))
        // The test expects this exact request code for the notification permission request.
        assertEquals(10016, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), AppHost.answerPermissionDialog(activity, grant = true))
    }

    @Test
    fun messagesReachTheirHandlers() {
        AppHost.start()
        // the messaging service the manifest declares
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
            .single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(info.name) as Class<FirebaseMessagingService>).create().get()
        // Each pair becomes a string extra. A title adds notification fields with the fixed body
        // "Tap to review".
        fun receive(vararg data: Pair<String, String>, title: String? = null) = service.onMessageReceived(RemoteMessage(Bundle().apply {
            data.forEach { (key, value) -> putString(key, value) }
            title?.let { putString("gcm.n.e", "1"); putString("gcm.n.title", it); putString("gcm.n.body", "Tap to review") }
        }))

        // A deeplink nested in extras.customtags ends up stored under the key "deeplink".
        receive("extras" to JSONObject().put("customtags", JSONObject().put("deeplink", "/main/payments")).toString())
        assertEquals("/main/payments", GlobalContext.get().get<SecureDataStorage>().get("deeplink"))

        // Earlier scripts are discarded, so only events that follow this message are counted.
        AppHost.drain {}
        receive("type" to "ITA")
        var itaEvents = 0
        AppHost.await("the ITA event") { AppHost.drain { if (it.optString("js").contains("PENDING_EXTERNAL_ITA")) itaEvents++ }; itaEvents > 0 }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        receive("type" to "ITA", title = "Approve sign-in")
        // While MainActivity is in the foreground an ITA message with a title posts no
        // notification; after pause and stop, the same message posts the one the test reads under
        // id 1234.
        assertEquals(0, notifications.size())
        AppHost.controller.pause().stop()
        receive("type" to "ITA", title = "Approve sign-in")
        val notification = notifications.getNotification(1234)
        assertEquals(Strings.MELDETEC_PUSH_CHANNEL, notification.channelId)
        assertEquals("Approve sign-in", notification.extras.getString(Notification.EXTRA_TITLE))
        // Firing the notification's content intent starts MainActivity with the message type as
        // the notificationType extra.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("ITA", opened.getStringExtra("notificationType"))

        receive("com.urbanairship.push.ALERT" to "Hello")
        // A message with neither extras nor type is only logged at INFO, with its data shown as
        // key=value.
        assertTrue(ShadowLog.getLogsForTag("Airship").any { it.type == Log.INFO && it.msg.contains("com.urbanairship.push.ALERT=Hello") })
    }
}
