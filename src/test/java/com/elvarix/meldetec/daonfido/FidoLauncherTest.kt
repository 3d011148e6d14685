/*
 * Drives the FIDO plugin through AppHost's simulated Cordova exec calls and checks the answers and
 * saved analytics events for registration, server completion, authentication, verify mode,
 * cancellation and camera permission. Each exec gets a unique callback id, and every screen other
 * than MainActivity is recorded in seen before the user lambda acts on it, so a test can inspect
 * the last FIDO screen. Request actions open the capture screen, Service actions answer it with a
 * server code and message, and the screen then finishes. tearDown closes open screens and resets
 * the analytics store after every test.
 */
package com.elvarix.meldetec.daonfido

import android.Manifest
import android.app.Activity
import android.util.Base64
import android.view.View
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The FIDO plugin, reached as the web side's exec reaches it. Its selfie screens take the photo from the
 * host's camera; the user (AppHost.user) accepts it.
 */
@RunWith(RobolectricTestRunner::class)
class FidoLauncherTest {
    /**
     * Numbers callback ids so each exec in a test is distinct: register gives
     * RequestRegistration1, and the following ServiceRegistration call gets ServiceRegistration2.
     */
    private var callCount = 0

    /** The screens the user saw, last one last. */
    private val seen = mutableListOf<Activity>()

    @After
    fun tearDown() {
        AppHost.closeScreens()
        AnalyticsStore.stop()
    }

    /**
     * Builds a one-element UAF message array. extensions, when given, must be a complete JSON
     * member ending in a comma, because it is spliced in just before serverData; with op Reg and
     * challenge c-reg, serverData becomes sd-c-reg.
     */
    private fun uafRequest(op: String, challenge: String, extensions: String = "") =
        """[{"header":{"upv":{"major":1,"minor":0},"op":"$op","appID":"https://bank.example/facets",$extensions"serverData":"sd-$challenge"},"challenge":"$challenge","policy":{}}]"""

    /**
     * Passes args as the JSON argument array and asserts AppHost.call's result is non-null. The
     * wrapper skips MainActivity and adds a screen to seen only when it differs from the last one,
     * so repeated callbacks for one screen record it once; the given user then acts on it.
     */
    private fun exec(activity: MainActivity, action: String, vararg args: Any, user: (Activity) -> Unit = AppHost::user) =
        AppHost.call(activity, AppHost.cordova("$action${++callCount}", "FidoLauncher", action, JSONArray(args)),
            user = { if (it !== activity) { if (seen.lastOrNull() !== it) seen.add(it); user(it) } })!!

    /**
     * answer reads the first argument as an object; message reads it as a string, which is how
     * failure answers carry their text.
     */
    private fun JSONObject.answer() = getJSONArray("args").getJSONObject(0)
    private fun JSONObject.message() = getJSONArray("args").getString(0)

    /**
     * Waits for the named analytics event and reads status from its decoded metadata JSON.
     */
    private fun savedStatus(activity: Activity, event: String) = JSONObject(AnalyticsStore.savedEvent(activity, event)).getString("status")

    /**
     * After the request, the last recorded FidoActivity's primary navigation fragment must host
     * the passive selfie registration fragment as its first child.
     */
    private fun register(activity: MainActivity, user: String): JSONObject {
        val answer = exec(activity, "RequestRegistration", user, uafRequest("Reg", "c-reg"), JSONObject())
        assertEquals("PassiveSelfieRegistrationFragment", (seen.last() as FidoActivity).supportFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.fragments[0].javaClass.simpleName)
        return answer
    }

    @Test
    fun registrationSendsSelfieAndFidoResponseThenCompletes() {
        val activity = AppHost.start()
        val answer = register(activity, "alice@bank.example")
        assertTrue(answer.toString(), answer.getBoolean("success"))
        with(answer.answer()) {
            assertEquals("ADOS_REGISTRATION", getString("resultType"))
            assertFalse(getBoolean("spoofDetected"))
            assertTrue(Base64.decode(getString("selfieImage"), Base64.DEFAULT).isNotEmpty())
            val response = JSONArray(getString("fidoResponse")).getJSONObject(0)
            assertEquals("Reg", response.getJSONObject("header").getString("op"))
            assertEquals("c-reg", JSONObject(String(Base64.decode(response.getString("fcParams"), Base64.URL_SAFE))).getString("challenge"))
            assertEquals(1, response.getJSONArray("assertions").length())
        }

        // ServiceRegistration takes a response body, a code and a message; code 1200 with OK
        // completes the registration.
        assertEquals("REGISTRATION_COMPLETE", exec(activity, "ServiceRegistration", "[]", 1200, "OK").answer().getString("resultType"))
        // The saved event is read only after the screen finishes.
        AppHost.await("the screen to finish") { seen.last().isFinishing }
        assertEquals("SUCCESS", savedStatus(activity, "registerEvent"))
    }

    @Test
    fun registrationRejectedByTheServerAnswersTheError() {
        val activity = AppHost.start()
        register(activity, "bob")
        // Code 1498 fails, and the error message reports the code and a score of 0.0 rather than
        // the server's text.
        val service = exec(activity, "ServiceRegistration", "", 1498, "Invalid assertion")
        assertFalse(service.getBoolean("success"))
        assertEquals("Error code: (1498) Score:0.0", service.message())
        AppHost.await("the screen to finish") { seen.last().isFinishing }
    }

    @Test
    fun authenticationSendsSelfieAndSignedDescriptionThenCompletes() {
        val activity = AppHost.start()
        register(activity, "carol")
        exec(activity, "ServiceRegistration", "[]", 1200, "OK")

        // the photo is taken and submitted without a confirmation
        val answer = exec(activity, "RequestAuthentication", "carol", "Pay 100 to Dave", uafRequest("Auth", "c-auth")).answer()
        // The authentication answer carries a non-empty selfie, and the decoded assertion of its
        // FIDO response must contain tcHash.
        assertEquals("ADOS_AUTHENTICATION", answer.getString("resultType"))
        assertTrue(answer.getString("selfieImage").isNotEmpty())
        val assertion = JSONArray(answer.getString("fidoResponse")).getJSONObject(0).getJSONArray("assertions").getJSONObject(0).getString("assertion")
        assertTrue(JSONObject(String(Base64.decode(assertion, Base64.URL_SAFE))).has("tcHash"))

        assertEquals("AUTHENTICATION_COMPLETE", exec(activity, "ServiceAuthentication", "[]", 1200, "OK").answer().getString("resultType"))
        AppHost.await("the screen to finish") { seen.last().isFinishing }
        assertEquals("SUCCESS", savedStatus(activity, "authenticateEvent"))
    }

    @Test
    fun verifyModeExtensionTurnsRegistrationIntoVerify() {
        val activity = AppHost.start()
        // The exts member adds one extension whose data is verify; the Reg request then starts its
        // screen with the verify operation in the intent.
        val verify = uafRequest("Reg", "c-v", """"exts":[{"id":"com.qualevik.D409#8201.ados.mode","data":"verify"}],""")
        exec(activity, "RequestRegistration", "frank", verify)
        assertEquals(FidoActivity.FIDO_OPERATION_VERIFY, seen.last().intent.getStringExtra(FidoActivity.FIDO_OPERATION_TYPE))
    }

    @Test
    fun cancelledCaptureAnswersUserCancelled() {
        val activity = AppHost.start()
        // Clicks the screen's cancel_button only if that id resolves to a view; the lambda returns
        // Unit to match the user parameter's type.
        val cancel = { screen: Activity ->
            screen.findViewById<View>(screen.resources.getIdentifier("cancel_button", "id", screen.packageName))?.performClick()
            Unit
        }
        val answer = exec(activity, "RequestRegistration", "erin", uafRequest("Reg", "c-x"), user = cancel)
        assertFalse(answer.getBoolean("success"))
        assertEquals("User Cancelled", answer.message())
        AppHost.await("the screen to finish") { seen.last().isFinishing }
        // A cancelled registration is still saved, with status CANCELLED.
        assertEquals("CANCELLED", savedStatus(activity, "registerEvent"))
    }

    @Test
    fun cameraPermissionAnswersGrantedOrDenied() {
        val activity = AppHost.start()
        // Runs grant and then deny in one app session, so each pass waits for its screen to finish
        // before the next exec.
        for (grant in listOf(true, false)) {
            val answer = exec(activity, "RequestCameraPermissions", user = { screen ->
                if (shadowOf(screen).peekNextStartedActivityForResult() != null) {
                    assertEquals(listOf(Manifest.permission.CAMERA), AppHost.answerPermissionDialog(screen, grant))
                }
            })
            assertEquals(grant, answer.getBoolean("success"))
            assertEquals(if (grant) "GRANTED" else "DENIED", answer.answer().getString("resultType"))
            AppHost.await("the screen to finish") { seen.last().isFinishing }
        }
    }
}
