/*
 * Exercises GooglePayPlugin through a PluginHost under Robolectric, one action string per exec
 * call, in the order a wallet flow needs. A card is pushed first with PUSH_TOKENIZE, and the token
 * id it answers is then passed to the listing, status, tokenize, select, delete and view actions.
 * Actions that start a screen answer only after openStartedScreen has run that screen, or after
 * the test delivers an activity result by hand through host.cordova.onActivityResult. value()
 * reads an OK answer and value(Status.ERROR) an error answer. Within one test the plugin keeps its
 * tokens and wallet between calls, and the NFC test sets up the NFC adapter, package features and
 * card emulation shadows.
 */
package meldetec.acuity.cordova.plugins.wallet

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.content.ComponentName
import android.nfc.cardemulation.CardEmulation
import meldetec.acuity.cordova.plugins.PluginHost
import org.apache.cordova.PluginResult.Status
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCardEmulation
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GooglePayPluginTest {

    private val host = PluginHost()
    /**
     * Loaded when the test instance is built; JUnit makes a new instance per test, so each test
     * starts with a new plugin.
     */
    private val plugin = host.load(GooglePayPlugin())

    /** PUSH_TOKENIZE through the wallet screen; answers the new token's id. */
    private fun pushCard(lastDigits: String): String {
        // The displayName, lastDigits, cardNetwork and tsp sent here are read back unchanged from
        // LIST_TOKENS.
        val call = host.exec(plugin, "PUSH_TOKENIZE", JSONObject().put("opc", "b3BhcXVl").put("displayName", "Gold")
            .put("lastDigits", lastDigits).put("cardNetwork", 4).put("tsp", 4))
        // The push answers only once the wallet screen it started has been run.
        host.openStartedScreen<Activity>()
        return call.value() as String
    }

    @Test
    fun createWalletAnswersTheWalletIdThatTheIdQueriesGive() {
        val create = host.exec(plugin, "CREATE_WALLET")
        host.openStartedScreen<Activity>()
        // CREATE_WALLET answers the new wallet id after its screen has run, and
        // GET_ACTIVE_WALLET_ID must then give the same id.
        val walletId = create.value()
        assertEquals(walletId, host.exec(plugin, "GET_ACTIVE_WALLET_ID").value())
        val hardwareId = host.exec(plugin, "GET_STABLE_HARDWARE_ID").value() as String
        assertTrue(hardwareId.isNotEmpty())
        // A second query must give the same hardware id, so the id is stable across calls.
        assertEquals(hardwareId, host.exec(plugin, "GET_STABLE_HARDWARE_ID").value())
    }

    @Test
    fun aPushedCardIsListedFoundAndActive() {
        val id = pushCard("4242")

        // LIST_TOKENS answers a JSONArray; single() fails if the pushed id is missing or is listed
        // more than once.
        val listed = (host.exec(plugin, "LIST_TOKENS").value() as JSONArray).let { list ->
            (0 until list.length()).map { list.getJSONObject(it) }.single { it.getString("tokenReferenceId") == id }
        }
        assertEquals("4242", listed.getString("fpanLastDigits"))
        assertEquals("Gold", listed.getString("portfolioName"))
        assertEquals(4, listed.getInt("cardNetwork"))
        assertEquals(4, listed.getInt("tsp"))

        // Arguments are the token id, null and the tsp 4; a freshly pushed card is expected to
        // report tokenState 5.
        val status = host.exec(plugin, "GET_TOKEN_STATUS", id, null, 4).value() as JSONObject
        assertEquals(5, status.getInt("tokenState"))
        assertEquals(true, host.exec(plugin, "IS_TOKENIZED", "4242", 4, 4).value())
        // Only the second number differs from the call above, 3 instead of 4, and that alone turns
        // the answer to false.
        assertEquals(false, host.exec(plugin, "IS_TOKENIZED", "4242", 3, 4).value())
    }

    @Test
    fun tokenizeAndSelectAnswerThroughTheWalletScreen() {
        val id = pushCard("1111")
        val tokenize = host.exec(plugin, "TOKENIZE", JSONObject().put("tokenReferenceId", id).put("tsp", 4).put("displayName", "Platinum"))
        host.openStartedScreen<Activity>()
        // await() returns the finished result, whose status is compared by its ordinal.
        assertEquals(Status.OK.ordinal, tokenize.await().status)

        val select = host.exec(plugin, "REQUEST_SELECT_TOKEN", id, 4)
        host.openStartedScreen<Activity>()
        assertEquals(Status.OK.ordinal, select.await().status)
        // After the select screen has run, the token's status reports it as selected.
        assertEquals(true, (host.exec(plugin, "GET_TOKEN_STATUS", id, null, 4).value() as JSONObject).getBoolean("isSelected"))
    }

    @Test
    fun deletedTokenIsGone() {
        val id = pushCard("2222")
        // backing out of the delete screen answers its caller alone
        val kept = host.exec(plugin, "REQUEST_DELETE_TOKEN", id, 4)
        // Idling lets the plugin start its delete screen for a result, which the test then takes
        // instead of running the screen.
        host.idle()
        val backedOut = shadowOf(host.activity).nextStartedActivityForResult
        host.cordova.onActivityResult(backedOut.requestCode, Activity.RESULT_CANCELED, null)
        // The cancelled call answers ERROR with the result code itself, RESULT_CANCELED. The
        // second request below is not affected and still runs its own screen.
        assertEquals(Activity.RESULT_CANCELED, kept.value(Status.ERROR))
        val delete = host.exec(plugin, "REQUEST_DELETE_TOKEN", id, 4)
        host.idle()
        host.openStartedScreen<Activity>()
        assertEquals(Status.OK.ordinal, delete.await().status)
        // Once deleted, the token is unknown, and its status gives the same 15003 error as a token
        // that never existed.
        assertEquals(15003, host.exec(plugin, "GET_TOKEN_STATUS", id, null, 4).value(Status.ERROR))
    }

    @Test
    fun viewTokenOpensTheTokenScreen() {
        val id = pushCard("3333")
        val view = host.exec(plugin, "VIEW_TOKEN", id, 4)
        host.idle()
        val app = RuntimeEnvironment.getApplication()
        val shown = shadowOf(app).nextStartedActivity
        // The plugin starts the token screen through a PendingIntent whose intent carries the
        // token id as extra_issuer_token_id.
        assertEquals(id, shown.getStringExtra("extra_issuer_token_id"))
        // Android reports the sent PendingIntent as done
        val sent = PendingIntent.getActivity(app, 0, shown, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        shadowOf(sent).callLastOnFinished(shown, 0, null, null)
        // VIEW_TOKEN answers OK only after the sent PendingIntent reports that it has finished.
        assertEquals(Status.OK.ordinal, view.await().status)
    }

    @Test
    fun unknownTokenAnswersTheServiceStatusCode() {
        // Each action below answers ERROR with the status code 15003 for an id that was never
        // pushed.
        assertEquals(15003, host.exec(plugin, "GET_TOKEN_STATUS", "no-such-token", null, 4).value(Status.ERROR))
        assertEquals(15003, host.exec(plugin, "VIEW_TOKEN", "no-such-token", 4).value(Status.ERROR))
        val select = host.exec(plugin, "REQUEST_SELECT_TOKEN", "no-such-token", 4)
        host.openStartedScreen<Activity>()
        // The select request still runs its screen first and answers the error only afterwards.
        assertEquals(15003, select.value(Status.ERROR))
    }

    @Test
    fun nfcAnswersFromTheDevice() {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val device = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        device.setSystemFeature(PackageManager.FEATURE_NFC, true)
        device.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        // IS_NFC_SUPPORTED becomes true once NFC hardware and both the NFC and host card emulation
        // features are present.
        assertEquals(true, host.exec(plugin, "IS_NFC_SUPPORTED").value())
        assertEquals(false, host.exec(plugin, "IS_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP").value())

        val set = host.exec(plugin, "SET_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP")
        // The set action starts the system's change-default dialog for a result instead of
        // answering at once.
        val dialog = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, dialog.intent.action)
        val gms = ComponentName("com.google.android.gms", "com.google.android.gms.tapandpay.hce.service.TpHceService")
        // Making this component the default payment service before returning RESULT_OK is what
        // turns the later default check to true.
        ShadowCardEmulation.setDefaultServiceForCategory(gms, CardEmulation.CATEGORY_PAYMENT)
        host.cordova.onActivityResult(dialog.requestCode, Activity.RESULT_OK, null)
        assertEquals(Status.OK.ordinal, set.await().status)
        assertEquals(true, host.exec(plugin, "IS_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP").value())
    }
}
