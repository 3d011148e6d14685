/*
 * Fans out TData from the SDK to every registered JavaScript callback. Callbacks live in the
 * injected map, keyed by an identifier that CallbackIdParser reads from the call arguments.
 * setCallbackContext uses a fixed default key instead. onTData builds one JSON object holding
 * serviceId and payload and sends it as a kept OK result to each entry. The map is held by
 * reference, so entries the caller adds or removes elsewhere also take effect here.
 */
package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.JsonHelper.json;
import static com.fensatia.cordova.transaktsdk.StringConstants.DEFAULT_TDATA_CALLBACK;

import android.util.Log;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.TData;
import com.fensatia.sdk.listener.TDataListener;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginTDataListener implements TDataListener {
    private final Map<String, CallbackContext> tDataCallbacks;
    private final CallbackIdParser callbackIdParser;

    public PluginTDataListener(Map<String, CallbackContext> tDataCallbacks, CallbackIdParser callbackIdParser) {
        this.tDataCallbacks = tDataCallbacks;
        this.callbackIdParser = callbackIdParser;
    }

    @Override
    public void onTData(Service service, TData tData) {
        // With an empty map the data is dropped with a warning; it is not queued for callbacks
        // registered later.
        if (hasCallbacks()) {
            JSONObject jsonObject = json(
                    Entry.get("serviceId", service.getServiceId()),
                    Entry.get("payload", tData.getPayload()));

            // The same JSONObject instance is sent to every context in the map.
            for (CallbackContext callbackContext : tDataCallbacks.values()) {
                sendPluginResult(jsonObject, callbackContext);
            }
        } else {
            Log.w("TransaktSDKPlugin", "onTData invoked but no callback has been set.");
        }
    }

    public void addTDataCallback(final CallbackContext callbackContext, final JSONArray args) {
        // A null identifier leaves the map unchanged and only logs a warning.
        String identifier = callbackIdParser.parseIdentifier(args);
        if(identifier != null) {
            // put replaces any entry with the same identifier, so registering an identifier again
            // redirects its TData to the new context rather than adding a second listener.
            tDataCallbacks.put(identifier, callbackContext);
        } else {
            Log.w("TransaktSDKPlugin", "addTDataCallback invoked but no identifier set.");
        }
    }

    public void removeTDataCallback(final JSONArray args) {
        String identifier = callbackIdParser.parseIdentifier(args);
        if(identifier != null) {
            removeCallback(identifier);
        } else {
            Log.w("TransaktSDKPlugin", "removeTDataCallback invoked but no identifier set.");
        }
    }

    void setCallbackContext(CallbackContext callbackContext) {
        // The fixed key means each call replaces the previous default context instead of adding
        // another.
        tDataCallbacks.put(DEFAULT_TDATA_CALLBACK, callbackContext);
    }

    private void removeCallback(String identifier) {
        // Removing an identifier that is not in the map only logs a warning.
        if(tDataCallbacks.containsKey(identifier)) {
            tDataCallbacks.remove(identifier);
        } else {
            Log.w("TransaktSDKPlugin", "removeTDataCallback invoked but no callback found for identifier.");
        }
    }

    private boolean hasCallbacks() {
        return tDataCallbacks.size() > 0;
    }

    private void sendPluginResult(JSONObject result, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
}
