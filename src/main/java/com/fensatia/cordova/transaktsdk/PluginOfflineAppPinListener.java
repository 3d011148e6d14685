/*
 * Forwards the SDK's offline app PIN prompt to JavaScript. On onAuthenticate, the SDK's
 * AppPinCallback goes to the shared CallbackCoordinator, where it can be answered later. The PIN
 * properties, converted to JSON by JsonHelper, are sent as a kept OK result. Without a context
 * from setCallbackContext, the prompt is only logged and the AppPinCallback is not stored
 * anywhere.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.PinProperties;
import com.fensatia.sdk.callback.AppPinCallback;
import com.fensatia.sdk.listener.OfflineAppPinListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class PluginOfflineAppPinListener implements OfflineAppPinListener {
    private CallbackContext callbackContext;
    private final CallbackCoordinator callbackCoordinator;

    PluginOfflineAppPinListener(CallbackCoordinator callbackCoordinator) {
        this.callbackCoordinator = callbackCoordinator;
    }

    @Override
    public void onAuthenticate(PinProperties properties, AppPinCallback appPinCallback) {
        if(callbackContext != null) {
            // The coordinator receives the callback before the result is sent, so the callback is
            // already in place when JavaScript sees the prompt.
            callbackCoordinator.setAppPinCallback(appPinCallback);
            sendPluginResult(parseProperties(properties), callbackContext);
        } else {
            Log.w("TransaktSDKPlugin", "onAuthenticate invoked for Offline App PIN but no callback has been set.");
        }
    }

    void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    private void sendPluginResult(JSONObject result, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        // keepCallback keeps the context usable for later PIN prompts.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    private JSONObject parseProperties(PinProperties properties) {
        return JsonHelper.parsePinProperties(properties);
    }
}
