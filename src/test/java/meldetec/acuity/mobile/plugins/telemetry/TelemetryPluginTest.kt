package meldetec.acuity.mobile.plugins.telemetry

import android.Manifest
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import com.soldato.container.Native.ShadowBridge
import com.soldato.container.Security.Strings
import com.soldato.container.threatcenter.HandlingStrategy
import com.soldato.container.threatcenter.InternalThreatEvent
import com.soldato.container.threatcenter.SeverityLevel
import com.soldato.container.threatcenter.ThreatCenter
import com.soldato.container.threatcenter.ThreatType
import com.uber.h3core.H3Core
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.security.storage.SecureFileStorage
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TelemetryPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cache = File(app.filesDir, Strings.TELEMETRY_CACHE_FILE_NAME).path

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun call(activity: MainActivity, method: String, options: JSONObject = JSONObject()) =
        AppHost.call(activity, AppHost.capacitor(method, "TelemetryPlugin", method, options))!!

    /** The Accumulator's cache: provider name to its events, each decoded. A read that meets a write is read again. */
    private fun cached(): Map<String, List<JSONObject>> {
        repeat(100) {
            val read = runCatching {
                val bytes = GlobalContext.get().get<SecureFileStorage>().readFile(cache).getOrThrow()
                val events = (JSONTokener(bytes.decodeToString()).nextValue() as? JSONObject)?.getJSONObject("events") ?: return emptyMap()
                events.keys().asSequence().associateWith { name ->
                    events.getJSONArray(name).let { list -> (0 until list.length()).map { JSONObject(list.getString(it)) } }
                }
            }
            if (read.isSuccess || !File(cache).exists()) return read.getOrDefault(emptyMap())
            Thread.sleep(10)
        }
        error("the cache could not be read")
    }

    private fun sentProviders() = AppHost.server.telemetry().map { body ->
        body.getAsJsonArray("metadata").map { it.asJsonObject.get("key").asString }.toSet()
    }

    @Test
    fun loadCollectsStatusAndSendTelemetryFlushes() {
        val activity = AppHost.start()
        AppHost.await("events of the providers that start at once, not only ${cached().keys}") {
            cached().keys.containsAll(listOf(DEVICE, "NETWORK_INFO_PROVIDER@1.0.1", "SCREENSHARING_INFO_PROVIDER@1.0.1", CALL))
        }
        assertEquals(false, cached().getValue(CALL).last().getBoolean("isCallActive"))

        val status = call(activity, "getStatus").getJSONObject("data")
        assertEquals("EMITTED", status.getJSONObject(DEVICE).getString("providerState"))
        listOf("APP_INTEGRITY_INFO_PROVIDER@1.0.1", CALL, LOCATION).forEach {
            assertEquals(it, "RUNNING", status.getJSONObject(it).getString("providerState"))
        }
        assertEquals(JSONArray(LOCATION_PERMISSIONS).toString(), status.getJSONObject(LOCATION).getJSONArray("missingPermissions").toString())
        assertFalse(status.getJSONObject(CALL).has("missingPermissions"))

        val sentBefore = AppHost.server.telemetry().size
        assertEquals("Successfully flushed cache", call(activity, "sendTelemetry").getJSONObject("data").getString("result"))
        assertTrue(sentProviders().drop(sentBefore).single().containsAll(listOf(DEVICE, CALL)))
        assertFalse(File(cache).exists())

        // no cache file: the read error is the answer; a cache that holds no state: nothing to flush
        assertTrue(call(activity, "sendTelemetry").getJSONObject("data").getString("result").startsWith("File not found in path"))
        // (the failed read may be a threat the container reports: its event is saved first)
        Thread.sleep(500)
        GlobalContext.get().get<SecureFileStorage>().writeFile("null".toByteArray(), cache, true)
        assertEquals("Nothing to flush", call(activity, "sendTelemetry").getJSONObject("data").getString("result"))

        // a call starts: the call status provider's next poll adds the event
        app.getSystemService(AudioManager::class.java).mode = AudioManager.MODE_IN_CALL
        AppHost.await("the call event") { cached()[CALL]?.last()?.getBoolean("isCallActive") == true }
        // the server's certificate no longer matches the pin: the post fails
        ShadowBridge.setPins("localhost", "AAAA")
        try {
            assertEquals("Unable to flush cache", call(activity, "sendTelemetry").getJSONObject("error").getString("message"))
            assertTrue(File(cache).exists())
        } finally {
            ShadowBridge.setPins("localhost", AppHost.server.pin())
        }
    }

    @Test
    fun permissionPauseResumeIpCheckAndAutomaticFlush() {
        val activity = AppHost.start()
        // the user answers the app's first dialog (notifications), then the one the call opens
        AppHost.answerPermissionDialog(activity, grant = false)
        val options = JSONObject().put("permissions", JSONArray(LOCATION_PERMISSIONS)).put("ignoreRationale", true)
        AppHost.post(activity, AppHost.capacitor("rp", "TelemetryPlugin", "requestPermission", options))
        AppHost.await("the permission request") { shadowOf(activity).lastRequestedPermission?.requestedPermissions?.size == 2 }
        assertEquals(LOCATION_PERMISSIONS, AppHost.answerPermissionDialog(activity, grant = true))
        var answer: JSONObject? = null
        AppHost.await("the answer") { AppHost.drain { if (it.optString("callbackId") == "rp") answer = it }; answer != null }
        assertFalse(answer.toString(), answer!!.getJSONObject("data").getJSONObject(LOCATION).has("missingPermissions"))
        // every permission asked needs a rationale, which is not ignored: no dialog, the status answers at once
        LOCATION_PERMISSIONS.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val rationale = call(activity, "requestPermission", JSONObject().put("permissions", JSONArray(LOCATION_PERMISSIONS)).put("ignoreRationale", false))
        assertFalse(rationale.toString(), rationale.getJSONObject("data").getJSONObject(LOCATION).has("missingPermissions"))

        // paused with the activity, the call status provider misses a call; resumed, it sees it
        AppHost.await("the first call status") { cached()[CALL] != null }
        AppHost.controller.pause()
        app.getSystemService(AudioManager::class.java).mode = AudioManager.MODE_IN_CALL
        Thread.sleep(1_500)
        assertEquals(1, cached().getValue(CALL).size)
        AppHost.controller.resume()
        AppHost.await("the call event after resume") { cached()[CALL]?.last()?.getBoolean("isCallActive") == true }

        // the device joins a network: the location provider asks /trace for its public IP (127.0.0.1 here)
        // and looks it up in the container's IP data
        val manager = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setLinkProperties(manager.activeNetwork, LinkProperties().apply { addLinkAddress(LinkAddress("192.168.1.23/24")) })
        shadowOf(manager).networkCallbacks.toList().forEach { it.onAvailable(manager.activeNetwork!!) }
        val cell = java.lang.Long.toHexString(H3Core.newInstance().geoToH3(-26.2041, 28.0473, 15))
        AppHost.await("the IP's H3 cell") { cached()[LOCATION]?.last()?.optString("h3IpIndex") == cell }

        // threats pile up until the snapshot reaches 5 KiB, which flushes it without a call
        val sentBefore = AppHost.server.telemetry().size
        repeat(60) {
            ThreatCenter().publish(InternalThreatEvent(ThreatType.DATA_SECURITY, SeverityLevel.HIGH, "threat $it".padEnd(80, '.'),
                "2026-01-01T00:00:00.000+0000", ByteArray(0), HandlingStrategy.REPORT))
        }
        // (the accumulators of earlier tests in this JVM may flush too)
        AppHost.await("the automatic flush") {
            sentProviders().drop(sentBefore).any { it.containsAll(listOf("APP_INTEGRITY_INFO_PROVIDER@1.0.1", LOCATION, CALL)) }
        }
    }

    private companion object {
        const val DEVICE = "DEVICE_INFO_PROVIDER@1.0.1"
        const val CALL = "CALL_STATUS_INFO_PROVIDER@1.0.1"
        const val LOCATION = "LOCATION_INFO_PROVIDER@1.0.1"
        val LOCATION_PERMISSIONS = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
