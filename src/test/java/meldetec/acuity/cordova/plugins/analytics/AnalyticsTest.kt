/*
 * Checks the analytics event store from both ends. AnalyticsAdapterImpl writes events and enforces
 * their size limits. The AnalyticsPlugin entry from config.xml reads them back, deletes them and
 * prunes stale ones. Writes run off the main thread because Room refuses it, while plugin calls
 * are awaited through a blocking queue. AnalyticsStore is started for each test instance and
 * stopped after each test, so every test begins with no stored events.
 */
package meldetec.acuity.cordova.plugins.analytics

import android.app.Application
import android.util.Base64
import com.elvarix.meldetec.daonfido.AnalyticsStore
import androidx.appcompat.app.AppCompatActivity
import meldetec.acuity.cordova.plugins.analytics.crypto.KeyStoreManager
import meldetec.acuity.cordova.plugins.analytics.database.AnalyticsDatabase
import meldetec.acuity.cordova.plugins.analytics.entity.Events
import meldetec.acuity.cordova.plugins.analytics.model.AppEvent
import org.apache.cordova.CallbackContext
import org.apache.cordova.ConfigXmlParser
import org.apache.cordova.CordovaInterfaceImpl
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaPreferences
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Gives access to stored values by key; the database passphrase is read from it under
     * eventDBPhassphrase.
     */
    private val stored = AnalyticsStore.start()
    private val adapter = AnalyticsAdapterImpl()

    @After
    fun closeDatabase() = AnalyticsStore.stop()

    /** Room refuses the main thread; the app writes from background threads too. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get(10, TimeUnit.SECONDS)

    private fun event(name: String = "login", feature: String = "fido", meta: String = "{}") = AppEvent(name, feature, 1, meta)

    private fun plugin(): CordovaPlugin {
        // The plugin is built the way Cordova would from config.xml, and it must be marked onload.
        // Startup work that runs on load, such as pruning, is therefore part of construction.
        val entry = ConfigXmlParser().apply { parse(app) }.pluginEntries.single { it.service == "AnalyticsPlugin" }
        assertTrue(entry.onload)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return (Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance() as CordovaPlugin)
            .apply { privateInitialize(entry.service, CordovaInterfaceImpl(activity), null, CordovaPreferences()) }
    }

    /**
     * Plugins may answer from another thread, so each result is waited for up to 10 seconds. A
     * missing result fails the test through the not-null assertion.
     */
    private fun CordovaPlugin.call(action: String, args: JSONArray = JSONArray()): PluginResult {
        val results = LinkedBlockingQueue<PluginResult>()
        execute(action, args, object : CallbackContext("cb", null) {
            override fun sendPluginResult(result: PluginResult) = results.put(result)
        })
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    private fun PluginResult.events() = JSONArray(message).let { a -> List(a.length()) { a.getJSONObject(it) } }

    @Test
    fun createEventKeepsTheLimitsAndGetEventsReturnsTheStoredEvents() {
        // The limits are 20 characters for name and feature and 512 for meta. A too-long value in
        // any event rejects the whole batch, and an empty batch is rejected too.
        assertThrows(IllegalArgumentException::class.java) { adapter.createEvent(app, listOf(event(name = "n".repeat(21)))) }
        assertThrows(IllegalArgumentException::class.java) { adapter.createEvent(app, listOf(event(feature = "f".repeat(21)))) }
        assertThrows(IllegalArgumentException::class.java) { adapter.createEvent(app, listOf(event(), event(meta = "m".repeat(513)))) }
        assertThrows(IllegalArgumentException::class.java) { adapter.createEvent(app, emptyList()) }
        val meta = "m".repeat(512)
        offMain { adapter.createEvent(app, listOf(event(name = "n".repeat(20), feature = "f".repeat(20), meta = meta))) }
        val phrase = KeyStoreManager.decryptData(stored["eventDBPhassphrase"]!!, AnalyticsDatabase.DATABASE_ENCRYPTION_KEY_ALIAS)
        // The passphrase is kept encrypted under a key alias. Once decrypted, it must be five
        // groups of 16 lowercase hex digits joined by hyphens.
        assertTrue(phrase.matches(Regex("([0-9a-f]{16}-){4}[0-9a-f]{16}")))

        val events = plugin().call("getEvents").events()
        assertEquals(1, events.size)
        val e = events[0]
        assertEquals("n".repeat(20), e.getString("name"))
        assertEquals("f".repeat(20), e.getString("feature"))
        assertEquals(1, e.getInt("version"))
        // metaData comes back Base64-encoded without line breaks, so a 512-character meta survives
        // intact.
        assertEquals(meta, String(Base64.decode(e.getString("metaData"), Base64.NO_WRAP)))
        assertTrue(e.getString("occurred").matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}[+-]\d{4}""")))
        assertTrue(e.getLong("eventId") > 0)
    }

    @Test
    fun flushEventsDeletesUpToTheSequenceOrEverything() {
        offMain { adapter.createEvent(app, listOf(event("a"), event("b"), event("c"))) }
        val plugin = plugin()
        val ids = plugin.call("getEvents").events().map { it.getLong("eventId") }
        // Flushing with the second event's id deletes the first two events, the given id included,
        // and leaves only c.
        assertEquals(PluginResult.Status.OK.ordinal, plugin.call("flushEvents", JSONArray().put(ids[1])).status)
        assertEquals(listOf("c"), plugin.call("getEvents").events().map { it.getString("name") })
        // A JSON null instead of an id deletes every event.
        plugin.call("flushEvents", JSONArray().put(JSONObject.NULL))
        assertEquals(0, plugin.call("getEvents").events().size)
    }

    @Test
    fun staleEventsGoWhenThePluginLoads() {
        offMain {
            adapter.createEvent(app, listOf(event("fresh")))
            // Inserted straight through the DAO with an old occurred timestamp, which createEvent
            // would not give.
            AnalyticsDatabase.getInstance(app).eventsDao().addEvents(listOf(Events("old", "fido", 1, "", "2020-01-01T10:00:00.000+0000")))
        }
        val plugin = plugin()
        val deadline = System.currentTimeMillis() + 10_000
        // Pruning runs in the background once the plugin loads, so this polls until only one event
        // is left or 10 seconds pass.
        while (offMain { AnalyticsDatabase.getInstance(app).eventsDao().findAll().size } > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(listOf("fresh"), plugin.call("getEvents").events().map { it.getString("name") })
    }
}
