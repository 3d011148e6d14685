/*
 * Drives transaktPlugin through the Capacitor bridge that AppHost hosts under Robolectric, and
 * compares the exact JSON each method answers with. Each test starts MainActivity afresh, and
 * tearDown stops the global Koin context so that nothing from one test's dependency graph reaches
 * the next one's start. The call helper posts one message and waits for its reply, and data
 * narrows that reply to its data object. Tests that need a bound installation first run
 * AppInstallation.verify through startBound. The attestation test counts the backend's audit
 * entries before it calls, so it reads only the entries its own calls added.
 */
package meldetec.acuity.mobile.fensatia.plugin

import android.Manifest
import android.app.KeyguardManager
import android.hardware.biometrics.BiometricManager
import android.util.Base64
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TransaktPluginTest {
    @After fun tearDown() { stopKoin() }

    /**
     * The method name serves as both the callbackId and the methodName; the !! fails the test when
     * AppHost.call gives null because no reply came within its timeout.
     */
    private fun call(activity: MainActivity, method: String, options: JSONObject = JSONObject()) =
        AppHost.call(activity, AppHost.capacitor(method, "transaktPlugin", method, options))!!

    /**
     * The data object is compared as compact text, so each assertion fixes the keys, the value
     * types (such as "true" as a string) and the key order the reply was built with.
     */
    private fun data(activity: MainActivity, method: String, options: JSONObject = JSONObject()) =
        call(activity, method, options).getJSONObject("data").toString()

    @Test
    fun fixedAnswersAndDeviceInfo() {
        val activity = AppHost.start()
        assertEquals("""{"res":"some value"}""", data(activity, "init"))
        assertEquals("""{"connected":"true"}""", data(activity, "isConnected"))
        assertEquals("""{"registered":"true"}""", data(activity, "isRegistered"))
        assertEquals("""{"token":"00000000000000000000000000000000"}""", data(activity, "getTrustToken"))
        assertEquals("""{"version":"NONE","osPrivilege":"DEFAULT"}""", data(activity, "getInfo"))
    }

    @Test
    fun biometricEnrolmentStatusFollowsTheHost() {
        val activity = AppHost.start()
        // With no secure keyguard, no biometric capability and no USE_BIOMETRIC grant the status
        // is INVALID; once all three are set it turns VALID, and the test does not show which one
        // the result depended on.
        assertEquals("""{"biometricStatus":"INVALID"}""", data(activity, "getBiometricEnrolmentStatus"))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        assertEquals("""{"biometricStatus":"VALID"}""", data(activity, "getBiometricEnrolmentStatus"))
    }

    /** The app installation verified (registered) with the backend first, as the web side does at start. */
    private fun startBound(): MainActivity {
        val activity = AppHost.start()
        // The whole reply is the assertion message, so a failed verify shows the bridge's answer.
        val verified = AppHost.call(activity, AppHost.capacitor("v", "AppInstallation", "verify"))!!
        assertEquals(verified.toString(), true, verified.optBoolean("success"))
        return activity
    }

    @Test
    fun certIdIsStoredInTheInstallationAndComesBackAsEmCert() {
        val activity = startBound()
        // Without a certId the call is rejected, and the message sits in the reply's error object
        // rather than in data.
        assertEquals("certId cannot be nil", call(activity, "updateCertId").getJSONObject("error").getString("message"))
        // The number 4711 is accepted, and getEmCert returns it as the string "4711" with an empty
        // certificate chain.
        assertEquals("""{"success":true}""", data(activity, "updateCertId", JSONObject().put("certId", 4711)))
        assertEquals("""{"emCertId":"4711","certificateChain":[]}""", data(activity, "getEmCert"))
    }

    /**
     * The byteRepresentation is passed through as given, and the descriptor is Base64 without line
     * breaks of a JSON object. Its correlationID is "corr-" plus the audit type, so "FILE" gives
     * "corr-FILE", which lets the entries be matched back to their calls.
     */
    private fun attestation(content: String, auditType: String) = JSONObject().put("attestationRequest", JSONObject()
        .put("byteRepresentation", content)
        .put("descriptor", Base64.encodeToString(JSONObject().put("fensatiaSdkVersion", "1").put("certID", "4711")
            .put("deviceID", "d1").put("correlationID", "corr-$auditType").put("jsonVersionDevice", "1")
            .put("auditType", auditType).toString().toByteArray(), Base64.NO_WRAP)))

    @Test
    fun presenceAttestationsAreSignedAndStoredByTheSecureAudit() {
        val activity = startBound()
        // The server lives for the whole JVM, so entries from earlier tests are counted here and
        // skipped later.
        val before = AppHost.server.auditEntries().size
        // The text "selfie-bytes" is 12 bytes, which is the size the SELFIE entry is expected to
        // have.
        val selfie = Base64.encodeToString("selfie-bytes".toByteArray(), Base64.NO_WRAP)
        assertEquals("""{"error":false}""", data(activity, "handlePresenceAttestation", attestation(selfie, "SELFIE")))
        // the file attestation needs the bearer token the web side stores after sign-in
        assertEquals(true, AppHost.call(activity, AppHost.capacitor("s", "Auth", "storeAuthorizationToken",
            JSONObject().put("token", "bearer-1")))!!.getBoolean("success"))
        // Eight Base64 characters ending in two pad characters carry 4 bytes, which is the size
        // expected for the FILE entry.
        assertEquals("""{"error":false}""", data(activity, "handlePresenceAttestation", attestation("ZmlsZQ==", "FILE")))
        // malformed content: logged, and answered as a success all the same
        assertEquals("""{"error":false}""", data(activity, "handlePresenceAttestation", attestation("AAAAA", "FILE")))
        // The failure is visible only in the log under the plugin's tag, not in the reply.
        assertEquals(true, ShadowLog.getLogsForTag("TransaktPlugin").any { it.msg.startsWith("Could not save audit entry") })

        // Exactly two new entries are expected, in call order, so the malformed attestation must
        // add none.
        val entries = AppHost.server.auditEntries().drop(before)
        assertEquals(listOf("SELFIE/corr-SELFIE/12", "FILE/corr-FILE/4"),
            entries.map { "${it["auditType"].asString}/${it["correlationID"].asString}/${it["size"].asInt}" })
    }
}
