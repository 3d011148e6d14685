/*
 * Posts AppInstallation and CapacitorHttp calls to MainActivity's bridge, and checks the results
 * both in the replies and in the shared BackendServer's record of installations.
 * getAppInstallation registers the installation on its first call and answers later calls from
 * what it stored. verify is signed with the device key, so swapping that key for a fresh one makes
 * the server refuse it. The HTTP test goes from an unsigned request, to signed ones, to query
 * parameters, a header the client cannot send and unsupported methods. It then points a request at
 * a second server whose certificate is not pinned.
 */
package meldetec.acuity.mobile.plugins.installation

import backend.BackendServer
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.device.binding.domain.repository.KeyRepository
import meldetec.acuity.mobile.security.crypto.Crypto
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** AppInstallation and CapacitorHttp against the replacement backend, through the bridge. */
@RunWith(RobolectricTestRunner::class)
class AppInstallationJobsTest {
    /**
     * Port 8443 is where AppHost starts its server.
     */
    private val device = "https://localhost:8443/api/device-service/v1/device-binding/"

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The !! turns a missing reply (no answer within AppHost.call's default 15 s) into a test
     * failure.
     */
    private fun MainActivity.call(id: String, plugin: String, method: String, options: JSONObject = JSONObject()) =
        AppHost.call(this, AppHost.capacitor(id, plugin, method, options))!!

    @Test
    fun getAppInstallationRegistersOnceThenReadsTheStoredOne() {
        val activity = AppHost.start()
        val first = activity.call("i1", "AppInstallation", "getAppInstallation").getJSONObject("data")
        // getValue throws if the server holds no installation under the returned appId, so this
        // also checks that the registration reached the server.
        val registered = AppHost.server.installations().getValue(first.getString("appId"))
        assertEquals("REGISTERED_UNVERIFIED", first.getString("status"))
        assertEquals(registered.certId, first.getLong("certId"))
        // The installation count is taken after the first call, so a second registration would
        // show up as growth here.
        val count = AppHost.server.installations().size
        val second = activity.call("i2", "AppInstallation", "getAppInstallation").getJSONObject("data")
        assertEquals(first.toString(), second.toString())
        assertEquals(count, AppHost.server.installations().size)
    }

    @Test
    fun verifyIsSignedAndStoresTheStatus_anErrorAnswerRejectsWithItsType() {
        val activity = AppHost.start()
        val verified = activity.call("v1", "AppInstallation", "verify").getJSONObject("data")
        assertEquals("REGISTERED_VERIFIED", verified.getString("status"))
        assertEquals("REGISTERED_VERIFIED", AppHost.server.installations().getValue(verified.getString("appId")).status)
        // After verify, getAppInstallation answers with the verified record, identical field by
        // field.
        assertEquals(verified.toString(), activity.call("v2", "AppInstallation", "getAppInstallation").getJSONObject("data").toString())

        // a device key the server does not hold: the signature is refused
        GlobalContext.get().get<KeyRepository>().storeDeviceKeyPair(GlobalContext.get().get<Crypto>().generateECKeyPair())
        // An HTTP error answer becomes a rejection: success is false, and the server's error type
        // is under error.data.identifier.
        val refused = activity.call("v3", "AppInstallation", "verify")
        assertEquals(false, refused.getBoolean("success"))
        assertEquals("INVALID_SIGNATURE_ERROR", refused.getJSONObject("error").getJSONObject("data").getString("identifier"))
    }

    @Test
    fun capacitorHttpSignsRequestsToTheServerAndChecksItsCertificate() {
        // Port 0 lets the system pick a free port. Its certificate is trusted by the JVM, but only
        // AppHost.server's pin is registered for localhost.
        val other = BackendServer().apply { start(0); trustInThisJvm() }
        val activity = AppHost.start()
        // The url is written into the given options object itself before the call.
        fun http(id: String, method: String, url: String, options: JSONObject = JSONObject()) =
            activity.call(id, "CapacitorHttp", method, options.put("url", url))
        val verify = device + "verify-app-installation"

        // no installation yet: unsigned
        var data = http("h1", "post", verify, JSONObject().put("data", "{}")).getJSONObject("data")
        // Server errors come back as data with status and error set, not as a rejected call.
        assertEquals(400, data.getInt("status"))
        assertTrue(data.getBoolean("error"))
        assertTrue(data.getString("data"), data.getString("data").contains("MISSING_REQUEST_HEADER_ERROR"))

        // with an installation the server checks the signature, then the body
        activity.call("h2", "AppInstallation", "getAppInstallation")
        data = http("h3", "request", verify, JSONObject().put("method", "POST").put("data", "{}")).getJSONObject("data")
        assertEquals(400, data.getInt("status"))
        assertTrue(data.getString("data"), data.getString("data").contains("Missing object metadata"))

        // The params are appended as a query string, so q=1 turns into "?q=1" in the final url
        // that the test checks next.
        data = http("h4", "get", "https://localhost:8443/trace", JSONObject().put("params", JSONObject().put("q", "1")))
            .getJSONObject("data")
        assertEquals(200, data.getInt("status"))
        assertEquals("https://localhost:8443/trace?q=1", data.getString("url"))
        assertEquals("127.0.0.1", JSONObject(data.getString("data")).getString("ip"))
        // a header value the HTTP client can't send fails the call
        val refused = http("h6", "get", "https://localhost:8443/trace", JSONObject().put("headers", JSONObject().put("X-Name", "Zoë")))
        assertEquals(false, refused.getBoolean("success"))
        // The server's /trace answers these three methods with 405, and that status too comes back
        // as data.
        for (method in listOf("put", "patch", "delete")) {
            data = http("h-$method", method, "https://localhost:8443/trace").getJSONObject("data")
            assertEquals(405, data.getInt("status"))
        }

        // a server with another certificate
        val pinned = http("h5", "get", "https://localhost:${other.port()}/trace")
        // The server is stopped before the assertions, so a failed assertion cannot leave it
        // running.
        other.stop()
        assertEquals(false, pinned.getBoolean("success"))
        assertEquals("HTTP call failed with error message: SSL certificate pinning failed",
            pinned.getJSONObject("error").getString("message"))
    }
}
