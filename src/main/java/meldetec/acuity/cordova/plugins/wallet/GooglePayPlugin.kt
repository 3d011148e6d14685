/*
 * Bridges Cordova JavaScript calls to the Google Pay TapAndPay issuer client and to Android NFC
 * card emulation. execute turns the action string into a GooglePayAction, reads positional
 * arguments from the JSON array, and calls a private method. That method either queries the client
 * and replies from Task listeners, or opens a TapAndPay or system screen whose outcome
 * onActivityResult turns into the reply. Every reply goes to the callbackContext field, and each
 * execute call overwrites that field. Token deletion also holds a data-changed listener, which is
 * removed on success, on cancellation or when the plugin is destroyed.
 */
package meldetec.acuity.cordova.plugins.wallet

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.cardemulation.CardEmulation
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.issuer.IsTokenizedRequest
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Logs the exception and reports it to the JS layer; API failures are reported by their status code.
 */
private fun CallbackContext.error(e: Exception) {
    // Logs under the plugin class's simple name before replying, so each failure routed through
    // here also appears in logcat.
    Log.e(GooglePayPlugin::class.simpleName, e.message, e)
    // An ApiException replies with its numeric status code as an int error; any other exception
    // replies with its message string.
    if (e is ApiException) {
        error(e.statusCode)
    } else {
        error(e.message)
    }
}

/**
 * Sends an OK result carrying a JSON boolean, used where the answer is true or false rather than a
 * string or object.
 */
private fun CallbackContext.success(message: Boolean) {
    sendPluginResult(PluginResult(PluginResult.Status.OK, message))
}

class GooglePayPlugin : CordovaPlugin() {

    /**
     * Callback of the latest execute call; later replies from Task listeners and activity results
     * all go here, so a pending result is delivered to the newest caller. It is null until the
     * first execute.
     */
    private var callbackContext: CallbackContext? = null
    /**
     * Created on first use, which must come after Cordova has attached the plugin because it reads
     * cordova.context.
     */
    private val client by lazy {
        TapAndPay.getClient(cordova.context)
    }
    /**
     * Null when the device has no NFC hardware; the NFC support and default-payment checks both
     * depend on that.
     */
    private val nfcAdapter by lazy {
        NfcAdapter.getDefaultAdapter(cordova.context)
    }
    /**
     * Set only after the client accepts registration during a delete request; cleared by
     * removeDataChangedListener.
     */
    private var dataChangedListener: TapAndPay.DataChangedListener? = null

    /**
     * Returns true once the action is dispatched, although most replies arrive later; returns
     * false after a JSONException or UnsupportedOperationException has been reported to the
     * callback.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        this.callbackContext = callbackContext
        try {

            // valueOf needs the action string to match a constant name exactly, such as
            // "LIST_TOKENS".
            when (GooglePayAction.valueOf(action)) {
                GooglePayAction.CREATE_WALLET -> {
                    createWallet()
                }
                GooglePayAction.GET_ACTIVE_WALLET_ID -> {
                    getActiveWalletId()
                }
                GooglePayAction.GET_STABLE_HARDWARE_ID -> {
                    getStableHardwareId()
                }
                GooglePayAction.GET_TOKEN_STATUS -> {
                    val tokenReferenceId = args.getString(0)
                    // The token service provider is read from index 2 here, with 3 as the fallback
                    // when that position is absent or not a number.
                    val tsp = args.optInt(2, 3)
                    getTokenStatus(tokenReferenceId, tsp)
                }
                GooglePayAction.IS_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP -> {
                    reportGooglePayDefaultNfcPaymentApp()
                }
                GooglePayAction.IS_NFC_SUPPORTED -> {
                    isNfcSupported()
                }
                GooglePayAction.IS_TOKENIZED -> {
                    val fpanLastDigits = args.getString(0)
                    // Positions 1 to 3 are optional: network and provider fall back to 3, and
                    // optString supplies the issuer name.
                    val cardNetwork = args.optInt(1, 3)
                    val tsp = args.optInt(2, 3)
                    val issuerName = args.optString(3)
                    isTokenized(fpanLastDigits, cardNetwork, tsp, issuerName)
                }
                GooglePayAction.LIST_TOKENS -> {
                    listTokens()
                }
                GooglePayAction.PUSH_TOKENIZE -> {
                    // getJSONObject throws JSONException when position 0 is missing or not an
                    // object, and the catch below reports it.
                    val requestJson = args.getJSONObject(0)
                    pushTokenize(requestJson)
                }
                GooglePayAction.REQUEST_DELETE_TOKEN -> {
                    val tokenReferenceId = args.getString(0)
                    val tsp = args.optInt(1, 3)
                    requestDeleteToken(tokenReferenceId, tsp)
                }
                GooglePayAction.REQUEST_SELECT_TOKEN -> {
                    val tokenReferenceId = args.getString(0)
                    val tsp = args.optInt(1, 3)
                    requestSelectToken(tokenReferenceId, tsp)
                }
                GooglePayAction.SET_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP -> {
                    setGooglePayDefaultNfcPaymentApp()
                }
                GooglePayAction.TOKENIZE -> {
                    val requestJson = args.getJSONObject(0)
                    tokenize(requestJson)
                }
                GooglePayAction.VIEW_TOKEN -> {
                    val tokenReferenceId = args.getString(0)
                    val tsp = args.optInt(1, 3)
                    viewToken(tokenReferenceId, tsp)
                }
            }

            return true
        } catch (e: JSONException) {
            callbackContext.error(e)
        } catch (e: UnsupportedOperationException) {
            callbackContext.error(e)
        }
        return false
    }

    /**
     * Only flows that called setActivityResultCallback or cordova.startActivityForResult land
     * here, and the request code identifies which flow finished.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // Wallet creation is answered with the newly active wallet id, fetched after
                    // the screen closes.
                    REQUEST_CODE_CREATE_WALLET -> getActiveWalletId()
                    REQUEST_CODE_PUSH_TOKENIZE -> {
                        // The issuer token id comes back as an intent extra; a null intent or a
                        // missing or empty extra makes the reply the integer error 13.
                        val issuerTokenId = intent?.getStringExtra("extra_issuer_token_id")
                        if (issuerTokenId.isNullOrEmpty()) {
                            callbackContext?.error(13)
                        } else {
                            callbackContext?.success(issuerTokenId)
                        }
                    }
                    // These flows only confirm completion, so an empty OK reply is sent.
                    REQUEST_CODE_REQUEST_SELECT_TOKEN,
                    REQUEST_CODE_REQUEST_DELETE_TOKEN,
                    REQUEST_CODE_SET_DEFAULT_NFC_PAYMENTS_APP,
                    REQUEST_CODE_TOKENIZE -> {
                        callbackContext?.success()
                    }
                }
            }
            Activity.RESULT_CANCELED -> {
                // A cancelled deletion drops the listener registered by requestDeleteToken so it
                // does not stay attached.
                if (requestCode == REQUEST_CODE_REQUEST_DELETE_TOKEN) {
                    removeDataChangedListener()
                }
                // Cancellation and any other result code are sent as the raw result code, for
                // example 0 for RESULT_CANCELED.
                callbackContext?.error(resultCode)
            }
            else -> {
                callbackContext?.error(resultCode)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters any pending deletion listener so the client stops calling back into this
        // destroyed plugin.
        removeDataChangedListener()
    }

    private fun createWallet() {
        // Must come before the client call so the wallet screen's result reaches onActivityResult
        // under REQUEST_CODE_CREATE_WALLET.
        cordova.setActivityResultCallback(this)
        client.createWallet(cordova.activity, REQUEST_CODE_CREATE_WALLET)
    }

    private fun getActiveWalletId() {
        // The coroutine only issues the request; the Task's success and failure listeners send the
        // reply, which is the wallet id string or the error.
        cordova.activity.lifecycleScope.launch(Dispatchers.IO) {
            client.activeWalletId.addOnSuccessListener {
                callbackContext?.success(it)
            }.addOnFailureListener {
                callbackContext?.error(it)
            }
        }
    }

    private fun getStableHardwareId() {
        cordova.activity.lifecycleScope.launch(Dispatchers.IO) {
            // Same pattern as getActiveWalletId, replying with the hardware id string.
            client.stableHardwareId.addOnSuccessListener {
                callbackContext?.success(it)
            }.addOnFailureListener {
                callbackContext?.error(it)
            }
        }
    }

    private fun getTokenStatus(tokenReferenceId: String, tsp: Int) {
        cordova.activity.lifecycleScope.launch(Dispatchers.IO) {
            // The client takes the provider first and the reference id second; the reply is an
            // object holding the token state and whether the token is selected.
            client.getTokenStatus(tsp, tokenReferenceId).addOnSuccessListener {
                callbackContext?.success(JSONObject().put(KEY_TOKEN_STATE, it.tokenState).put(KEY_IS_SELECTED, it.isSelected))
            }.addOnFailureListener {
                callbackContext?.error(it)
            }
        }
    }

    private fun isGooglePayDefaultNfcPaymentApp(): Boolean {
        // False without an NFC adapter; otherwise card emulation is asked whether the TapAndPay
        // HCE service is the default for the payment category.
        return nfcAdapter?.let {
            CardEmulation.getInstance(it).isDefaultServiceForCategory(tapAndPayHceServiceComponent, CardEmulation.CATEGORY_PAYMENT)
        } ?: false
    }

    private fun reportGooglePayDefaultNfcPaymentApp() {
        callbackContext?.success(isGooglePayDefaultNfcPaymentApp())
    }

    private fun isNfcSupported() {
        // True only means an adapter exists; NFC itself may still be switched off.
        callbackContext?.success(nfcAdapter != null)
    }

    private fun isTokenized(fpanLastDigits: String, cardNetwork: Int, tsp: Int, issuerName: String?) {
        cordova.activity.lifecycleScope.launch(Dispatchers.IO) {
            // The card is identified by its last FPAN digits plus network and provider; the issuer
            // name is added only when it is not null.
            val isTokenizedRequest = IsTokenizedRequest.Builder()
                .setIdentifier(fpanLastDigits)
                .setNetwork(cardNetwork)
                .setTokenServiceProvider(tsp)
                .also {
                    if (null != issuerName) {
                        it.setIssuerName(issuerName)
                    }
                }
                .build()
            client.isTokenized(isTokenizedRequest).addOnSuccessListener {
                // The Task yields a Boolean, so this reply goes through the Boolean success
                // extension.
                callbackContext?.success(it)
            }.addOnFailureListener {
                callbackContext?.error(it)
            }
        }
    }

    private fun listTokens() {
        cordova.activity.lifecycleScope.launch(Dispatchers.IO) {
            client.listTokens().addOnSuccessListener {
                // Each TokenInfo becomes one JSON object, and an empty token list gives an empty
                // array. The issuer token id is exposed under tokenReferenceId, the same key
                // tokenize reads.
                callbackContext?.success(JSONArray(it.map { tokenInfo ->
                    JSONObject()
                        .put(KEY_TOKEN_REFERENCE_ID, tokenInfo.issuerTokenId)
                        .put(KEY_ISSUER_NAME, tokenInfo.issuerName)
                        .put(KEY_PORTFOLIO_NAME, tokenInfo.portfolioName)
                        .put(KEY_LAST_DIGITS_DPAN, tokenInfo.dpanLastFour)
                        .put(KEY_LAST_DIGITS_FPAN, tokenInfo.fpanLastFour)
                        .put(KEY_CARD_NETWORK, tokenInfo.network)
                        .put(KEY_TSP, tokenInfo.tokenServiceProvider)
                        .put(KEY_TOKEN_STATE, tokenInfo.tokenState)
                }))
            }.addOnFailureListener {
                callbackContext?.error(it)
            }
        }
    }

    private fun pushTokenize(requestJson: JSONObject) {
        // opc, displayName and lastDigits are required, and a missing one throws JSONException,
        // which execute reports; network and provider default to 3. The opc string is passed as
        // its UTF-8 bytes.
        val pushTokenizeRequest = PushTokenizeRequest.Builder()
            .setOpaquePaymentCard(requestJson.getString(KEY_OPC).encodeToByteArray())
            .setDisplayName(requestJson.getString(KEY_DISPLAY_NAME))
            .setLastDigits(requestJson.getString(KEY_LAST_DIGITS))
            .setNetwork(requestJson.optInt(KEY_CARD_NETWORK, 3))
            .setTokenServiceProvider(requestJson.optInt(KEY_TSP, 3))
            .setUserAddress(UserAddress.Builder()
                .also {
                    // A UserAddress is always attached: without a userAddress object it is built
                    // empty, and with one, each absent field becomes an empty string through
                    // optString.
                    requestJson.optJSONObject(KEY_USER_ADDRESS)?.also { userAddressJson ->
                        it.setAddress1(userAddressJson.optString(KEY_ADDRESS_1))
                            .setAddress2(userAddressJson.optString(KEY_ADDRESS_2))
                            .setLocality(userAddressJson.optString(KEY_LOCALITY))
                            .setAdministrativeArea(userAddressJson.optString(KEY_ADMINISTRATIVE_AREA))
                            .setPostalCode(userAddressJson.optString(KEY_POSTAL_CODE))
                            .setCountryCode(userAddressJson.optString(KEY_COUNTRY_CODE))
                            .setName(userAddressJson.optString(KEY_NAME))
                            .setPhoneNumber(userAddressJson.optString(KEY_PHONE_NUMBER))
                    }
                }
                .build())
            .build()
        // The issuer token id comes back through onActivityResult under
        // REQUEST_CODE_PUSH_TOKENIZE.
        cordova.setActivityResultCallback(this)
        client.pushTokenize(cordova.activity, pushTokenizeRequest, REQUEST_CODE_PUSH_TOKENIZE)
    }

    private fun removeDataChangedListener() {
        // With no listener held this leaves the client untouched; the field is cleared either way,
        // so repeated calls are harmless.
        dataChangedListener?.also {
            client.removeDataChangedListener(it)
        }
        dataChangedListener = null
    }

    private fun requestDeleteToken(tokenReferenceId: String, tsp: Int) {
        // Success is reported when wallet data changes, and the listener then unregisters itself.
        val listener = TapAndPay.DataChangedListener {
            callbackContext?.success()
            removeDataChangedListener()
        }
        // The delete screen opens only after registration succeeds, so the listener is in place
        // before the deletion can change any data.
        client.registerDataChangedListener(listener).addOnSuccessListener {
            dataChangedListener = listener
            cordova.setActivityResultCallback(this)
            client.requestDeleteToken(
                cordova.activity,
                tokenReferenceId,
                tsp,
                REQUEST_CODE_REQUEST_DELETE_TOKEN
            )
        }.addOnFailureListener {
            // A registration failure replies with the message string only, so no status code is
            // sent even for an ApiException.
            callbackContext?.error(it.message)
        }
    }

    private fun requestSelectToken(tokenReferenceId: String, tsp: Int) {
        // RESULT_OK for this request code produces an empty success in onActivityResult.
        cordova.setActivityResultCallback(this)
        client.requestSelectToken(
            cordova.activity,
            tokenReferenceId,
            tsp,
            REQUEST_CODE_REQUEST_SELECT_TOKEN
        )
    }

    private fun setGooglePayDefaultNfcPaymentApp() {
        // If TapAndPay is already the default, the reply is sent at once and no screen is shown.
        if (isGooglePayDefaultNfcPaymentApp()) {
            callbackContext?.success()
        } else {
            val intent = Intent(CardEmulation.ACTION_CHANGE_DEFAULT)
                .putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT)
                .putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, tapAndPayHceServiceComponent)
            // Cordova's startActivityForResult also registers this plugin as the result callback,
            // and RESULT_OK under this code gives an empty success.
            cordova.startActivityForResult(this, intent, REQUEST_CODE_SET_DEFAULT_NFC_PAYMENTS_APP)
        }
    }

    private fun tokenize(requestJson: JSONObject) {
        // tokenReferenceId and displayName are required, while provider and network default to 3;
        // completion is reported in onActivityResult.
        cordova.setActivityResultCallback(this)
        client.tokenize(
            cordova.activity,
            requestJson.getString(KEY_TOKEN_REFERENCE_ID),
            requestJson.optInt(KEY_TSP, 3),
            requestJson.getString(KEY_DISPLAY_NAME),
            requestJson.optInt(KEY_CARD_NETWORK, 3),
            REQUEST_CODE_TOKENIZE
        )
    }

    private fun viewToken(tokenReferenceId: String, tsp: Int) {
        // The client returns a PendingIntent for the token screen rather than starting it itself.
        val viewTokenRequest = ViewTokenRequest.Builder()
            .setIssuerTokenId(tokenReferenceId)
            .setTokenServiceProvider(tsp)
            .build()

        // Success is sent from the OnFinished callback, run on the main looper once the intent has
        // been sent; REQUEST_CODE_VIEW_TOKEN is passed as send's code argument.
        client.viewToken(viewTokenRequest).addOnSuccessListener { pendingIntent ->
            pendingIntent.send(
                REQUEST_CODE_VIEW_TOKEN,
                { _, _, _, _, _ ->
                    // Callback when the pending intent is finished
                    callbackContext?.success()
                },
                Handler(Looper.getMainLooper())
            )
        }.addOnFailureListener {
            callbackContext?.error(it)
        }
    }

    companion object {

        /**
         * JSON keys shared with the JavaScript side, used both to read request objects and to
         * build replies.
         */
        private const val KEY_ADDRESS_1 = "address1"
        private const val KEY_ADDRESS_2 = "address2"
        private const val KEY_ADMINISTRATIVE_AREA = "administrativeArea"
        private const val KEY_CARD_NETWORK = "cardNetwork"
        private const val KEY_COUNTRY_CODE = "countryCode"
        private const val KEY_DISPLAY_NAME = "displayName"
        private const val KEY_ISSUER_NAME = "issuerName"
        private const val KEY_IS_SELECTED = "isSelected"
        private const val KEY_LAST_DIGITS = "lastDigits"
        private const val KEY_LAST_DIGITS_DPAN = "dpanLastDigits"
        private const val KEY_LAST_DIGITS_FPAN = "fpanLastDigits"
        private const val KEY_LOCALITY = "locality"
        private const val KEY_NAME = "name"
        private const val KEY_OPC = "opc"
        private const val KEY_PHONE_NUMBER = "phoneNumber"
        private const val KEY_PORTFOLIO_NAME = "portfolioName"
        private const val KEY_POSTAL_CODE = "postalCode"
        private const val KEY_TOKEN_REFERENCE_ID = "tokenReferenceId"
        private const val KEY_TOKEN_STATE = "tokenState"
        private const val KEY_TSP = "tsp"
        private const val KEY_USER_ADDRESS = "userAddress"

        /**
         * Distinct codes let onActivityResult tell which flow a result belongs to.
         */
        private const val REQUEST_CODE_CREATE_WALLET = 0
        private const val REQUEST_CODE_PUSH_TOKENIZE = 1
        private const val REQUEST_CODE_REQUEST_SELECT_TOKEN = 2
        private const val REQUEST_CODE_REQUEST_DELETE_TOKEN = 3
        private const val REQUEST_CODE_SET_DEFAULT_NFC_PAYMENTS_APP = 4
        private const val REQUEST_CODE_TOKENIZE = 5
        private const val REQUEST_CODE_VIEW_TOKEN = 6
        /**
         * Google Play services' HCE payment service, which is both checked as the default NFC
         * payment app and offered as the new default.
         */
        private val tapAndPayHceServiceComponent = ComponentName(
            "com.google.android.gms",
            "com.google.android.gms.tapandpay.hce.service.TpHceService"
        )
    }
}
