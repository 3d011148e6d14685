/*
 * Relays the SDK's app PIN requests to JavaScript. Enrolment sends the allowed minimum and maximum
 * PIN lengths, and authentication sends the PIN length. Each request type uses its own Cordova
 * context, set beforehand through the matching setter, and each result keeps that context open for
 * later requests. Before sending, the SDK's AppPinCallback is handed to the shared
 * CallbackCoordinator. If the matching context is unset, the request is only logged and its
 * callback is not stored.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.PinConstraints;
import com.fensatia.sdk.PinProperties;
import com.fensatia.sdk.callback.AppPinCallback;
import com.fensatia.sdk.listener.AppPinListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class PluginAppPinListener implements AppPinListener {

    /**
     * Shared with the rest of the plugin, so the callback stored here for a PIN request can be
     * reached from elsewhere in the plugin.
     */
    private final CallbackCoordinator callbackCoordinator;
    private CallbackContext enrolmentContext;
    private CallbackContext authenticateContext;

    PluginAppPinListener(CallbackCoordinator callbackCoordinator) {
        this.callbackCoordinator = callbackCoordinator;
    }

    @Override
    public void onEnrolment(PinConstraints pinConstraints, AppPinCallback callback) {
        if (enrolmentContext != null) {
            // The callback is registered before the result is sent, so the coordinator already
            // holds it by the time JavaScript sees the request.
            callbackCoordinator.setAppPinCallback(callback);
            sendPluginResult(parseConstraints(pinConstraints), enrolmentContext);
        } else {
            Log.w("TransaktSDKPlugin", "onEnrolment invoked for Online App PIN but no callback has been set.");
        }
    }

    @Override
    public void onAuthenticate(PinProperties pinProperties, AppPinCallback callback) {
        if (authenticateContext != null) {
            callbackCoordinator.setAppPinCallback(callback);
            sendPluginResult(parseProperties(pinProperties), authenticateContext);
        } else {
            Log.w("TransaktSDKPlugin", "onAuthenticate invoked for Online App PIN but no callback has been set.");
        }
    }

    void setEnrolmentContext(CallbackContext callbackContext) {
        this.enrolmentContext = callbackContext;
    }

    void setAuthenticateContext(CallbackContext callbackContext) {
        this.authenticateContext = callbackContext;
    }

    private void sendPluginResult(JSONObject result, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        // keepCallback leaves the context usable for the next enrolment or authentication request.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * For example, constraints of 4 to 8 digits give {"maxLength": 8, "minLength": 4}.
     */
    private JSONObject parseConstraints(PinConstraints pinConstraints) {
        return JsonHelper.json(
                Entry.get("maxLength", pinConstraints.getMaxLength()),
                Entry.get("minLength", pinConstraints.getMinLength())
        );
    }

    private JSONObject parseProperties(PinProperties pinProperties) {
        return JsonHelper.parsePinProperties(pinProperties);
    }
}
