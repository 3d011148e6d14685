/*
 * Bridges the SDK's app multifactor challenge to JavaScript and back. When the SDK calls
 * onAppMultifactor, the auth id and challenge go out on a kept Cordova callback, and the SDK
 * callback is stored. JavaScript's later answer arrives through onSuccess or onError, which
 * forward it to that stored callback. setCallbackContext must be called first; otherwise the
 * challenge is only logged.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.AppMultifactor;
import com.fensatia.sdk.callback.AppMultifactorCallback;
import com.fensatia.sdk.listener.AppMultifactorListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginAppMultifactorListener implements AppMultifactorListener {

    private CallbackContext callbackContext;
    /**
     * Holds the callback of the latest challenge only; a newer challenge replaces it, even if the
     * older one was never answered.
     */
    private AppMultifactorCallback appMultifactorCallback;

    @Override
    public void onAppMultifactor(AppMultifactor appMultifactor, AppMultifactorCallback callback) {
        if (callbackContext != null) {
            sendPluginResult(appMultifactor, callback);
        } else {
            Log.w("TransaktSDKPlugin", "onTData invoked but no callback has been set.");
        }
    }

    void onSuccess(JSONArray args) {
        // The first argument is the response; if it is absent, the empty string is used.
        String response = args.optString(0, "");
        appMultifactorCallback.onSuccess(response);
    }

    void onError() {
        appMultifactorCallback.onError();
    }

    void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    private void sendPluginResult(AppMultifactor appMultifactor, AppMultifactorCallback callback) {
        // The callback is stored before the result is sent, so an answer that arrives right after
        // the send finds the matching callback.
        appMultifactorCallback = callback;
        JSONObject object = JsonHelper.json(Entry.get("authId", appMultifactor.getAuthId()),
                Entry.get("challenge", appMultifactor.getChallenge()));
        PluginResult result = new PluginResult(PluginResult.Status.OK, object);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
