/*
 * Checks that AuthAnswerSender answers a cached auth. It selects the button whose label matches
 * the first argument, sets that button's pin, reports sent with the auth and service ids, and
 * removes the auth from the cache. An auth id absent from the cache still gives an OK result, but
 * with sent false. RecordingContext keeps every plugin result in place of a Cordova bridge.
 */
package com.fensatia.cordova.transaktsdk

import android.app.Application
import com.fensatia.sdk.Auth
import com.fensatia.sdk.Button
import com.fensatia.sdk.TransaktSDK
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthAnswerSenderTest {

    private class RecordingContext : CallbackContext("cb", null) {
        val results = mutableListOf<PluginResult>()
        override fun sendPluginResult(pluginResult: PluginResult) {
            results.add(pluginResult)
        }
    }

    /**
     * The access point is set on the shared config before init builds the SDK on the Robolectric
     * application.
     */
    private fun sdk(): TransaktSDK {
        TransaktSDK.getConfig().setAccessPoint("test")
        return TransaktSDK.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun answerSelectsTheLabelledButtonSetsThePinAndLeavesTheCache() {
        val sdk = sdk()
        // Connects with callbacks that ignore the outcome; idling the main looper afterwards runs
        // whatever the connect posted.
        sdk.connect(object : com.fensatia.sdk.callback.ConnectCallback {
            override fun onSuccess() {}
            override fun onError(error: com.fensatia.sdk.Error) {}
        })
        ShadowLooper.idleMainLooper()
        val accept = Button("Accept", "POSITIVE", true)
        val decline = Button("Decline", "NEGATIVE", false)
        val auth = Auth("a1", "svc", "Pay", "Pay R100?", emptyList(), listOf(accept, decline), emptyList())
        val cache = PluginAuthCache().apply { addAuth(auth) }
        val context = RecordingContext()

        // Arguments are the button label, the pin, a null slot and the auth id; a1 matches the
        // cached auth.
        AuthAnswerSender(cache, sdk).sendAuthAnswer(context, JSONArray(listOf("Accept", "1234", JSONObject.NULL, "a1")))

        assertTrue(accept.isSelected)
        assertEquals("1234", accept.pin)
        assertFalse(decline.isSelected)
        val reply = JSONObject(context.results.single().message)
        assertTrue(reply.getBoolean("sent"))
        assertEquals("a1", reply.getString("authId"))
        assertEquals("svc", reply.getString("serviceId"))
        assertNull(cache.getAuth("a1"))
    }

    @Test
    fun anUnknownAuthIsReportedAsNotSent() {
        val context = RecordingContext()

        // Here the pin is the text null, and the id nope is not in the cache.
        AuthAnswerSender(PluginAuthCache(), sdk()).sendAuthAnswer(context, JSONArray(listOf("Accept", "null", JSONObject.NULL, "nope")))

        val result = context.results.single()
        // A not-sent answer still arrives with status OK, so a caller must read sent to tell the
        // cases apart; status is an int, hence the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal, result.status)
        assertFalse(JSONObject(result.message).getBoolean("sent"))
    }
}
