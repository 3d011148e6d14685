/*
 * Passes deferrable auths from the SDK to JavaScript through one long-lived Cordova context. Each
 * received auth is added to the shared PluginAuthCache, where it becomes the current auth and can
 * be found by id like an online auth. Without a context set, the auth is only logged and is not
 * cached.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.callstoaction.DeferrableAuth;
import com.fensatia.sdk.callstoaction.DeferrableAuthListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class PluginDeferrableAuthListener implements DeferrableAuthListener {

    private final PluginAuthCache authCache;
    private CallbackContext callbackContext;

    PluginDeferrableAuthListener(PluginAuthCache authCache) {
        this.authCache = authCache;
    }

    @Override
    public void onDeferrableAuthReceived(Service service, DeferrableAuth deferrableAuth) {
        if (callbackContext != null) {
            authCache.addAuth(deferrableAuth);
            sendPluginResult(AuthJsonConverter.convertAuth(deferrableAuth));
        } else {
            Log.w("TransaktSDKPlugin", "onDeferrableAuthReceived invoked but no callback has been set.");
        }
    }

    private void sendPluginResult(JSONObject result) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        // keepCallback leaves the context open for later deferrable auths.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
