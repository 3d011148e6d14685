/*
 * Reports SDK connection changes to one JavaScript listener. onConnected and onDisconnected share
 * one sender, which packs a connected flag together with the connection context's action and event
 * as strings. If no context is set, the change is only logged.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.ConnectionContext;
import com.fensatia.sdk.listener.ConnectionListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class PluginConnectionListener implements ConnectionListener {

    private CallbackContext callbackContext;

    @Override
    public void onDisconnected(ConnectionContext connectionContext) {
        if (callbackContext != null) {
            sendPluginResult(connectionContext, false);
        } else {
            Log.w("TransaktSDKPlugin", "onDisconnected invoked but no callback has been set.");
        }
    }

    @Override
    public void onConnected(ConnectionContext connectionContext) {
        if (callbackContext != null) {
            sendPluginResult(connectionContext, true);
        } else {
            Log.w("TransaktSDKPlugin", "onConnected invoked but no callback has been set.");
        }
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    private void sendPluginResult(ConnectionContext connectionContext, boolean connect) {
        JSONObject object = JsonHelper.json(Entry.get("connected", connect),
                Entry.get("action", connectionContext.getAction().toString()),
                Entry.get("event", connectionContext.getEvent().toString()));
        PluginResult result = new PluginResult(PluginResult.Status.OK, object);
        // The context is kept open, so each later connect or disconnect reaches the same listener.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
