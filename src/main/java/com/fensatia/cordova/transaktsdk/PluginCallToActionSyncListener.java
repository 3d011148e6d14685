/*
 * Streams the SDK's call-to-action sync progress for each service to JavaScript over one
 * long-lived Cordova context. Every event becomes a JSON object whose "event" field names the
 * stage (onStart, onComplete, onUpdate or onError), next to the service id and that stage's data.
 * The context must be set through setCallbackContext before sync starts; events that arrive
 * without it are logged and dropped.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.callstoaction.CallToAction;
import com.fensatia.sdk.callstoaction.CallToActionSyncListener;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginCallToActionSyncListener implements CallToActionSyncListener {

    private CallbackContext callbackContext;

    @Override
    public void onStart(Service service) {
        if (callbackContext != null) {
            sendPluginResult(JsonHelper.json(
                    Entry.get("event", "onStart"),
                    Entry.get("serviceId", service.getServiceId())));
        } else {
            Log.w("TransaktSDKPlugin", "CallToActionSyncListener.onStarted invoked but no callback has been set.");
        }
    }

    @Override
    public void onComplete(Service service, List<CallToAction> callsToAction) {
        if (callbackContext != null) {
            // onComplete carries the full list of calls to action, converted to a JSON array.
            JSONArray array = CallToActionJsonConverter.convertCallsToAction(callsToAction);
            sendPluginResult(JsonHelper.json(
                    Entry.get("event", "onComplete"),
                    Entry.get("serviceId", service.getServiceId()),
                    Entry.get("callsToAction", array)));
        } else {
            Log.w("TransaktSDKPlugin", "CallToActionSyncListener.onComplete invoked but no callback has been set.");
        }
    }

    @Override
    public void onUpdate(Service service, List<CallToAction> addedCallsToAction, List<String> removedIds) {
        if (callbackContext != null) {
            // onUpdate sends only the change: the calls to action that were added, plus the ids
            // that were removed.
            JSONArray array = CallToActionJsonConverter.convertCallsToAction(addedCallsToAction);
            JSONArray removedIdsArray = IdJsonConverter.convertIds(removedIds);
            sendPluginResult(JsonHelper.json(
                    Entry.get("event", "onUpdate"),
                    Entry.get("serviceId", service.getServiceId()),
                    Entry.get("addedCallsToAction", array),
                    Entry.get("removedIds", removedIdsArray)));
        } else {
            Log.w("TransaktSDKPlugin", "CallToActionSyncListener.onUpdate invoked but no callback has been set.");
        }
    }

    @Override
    public void onError(Service service, com.fensatia.sdk.Error error) {
        if (callbackContext != null) {
            // Uses the same error keys as ErrorJsonConverter, built inline here so the "event"
            // field can be added.
            sendPluginResult(JsonHelper.json(Entry.get("event", "onError"),
                    Entry.get("serviceId", service.getServiceId()),
                    Entry.get("error", error.name()),
                    Entry.get("error_description", error.toString())));
        } else {
            Log.w("TransaktSDKPlugin", "CallToActionSyncListener.onError invoked but no callback has been set.");
        }
    }

    private void sendPluginResult(JSONObject result) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        // keepCallback keeps the context open, so one JavaScript listener receives every later
        // event.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Calling this again replaces the context, and later events go only to the new one.
     */
    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
