/*
 * Bridges the SDK's request for location permission to a JavaScript callback that Cordova keeps
 * open. When the SDK asks, its callback is stored and an empty OK result is sent to the registered
 * context. A later onComplete hands control back to the SDK through that stored callback.
 * setCallbackContext must run before the SDK asks, or the request is only logged.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.callback.LocationPermissionCallback;
import com.fensatia.sdk.listener.LocationPermissionListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class PluginLocationPermissionListener implements LocationPermissionListener {
    private CallbackContext callbackContext;
    private LocationPermissionCallback permissionCallback;

    @Override
    public void onPermissionRequired(LocationPermissionCallback locationPermissionCallback) {
        // The SDK callback is stored even when no context is set, so a later onComplete still
        // resumes the SDK.
        this.permissionCallback = locationPermissionCallback;

        if (callbackContext != null) {
            sendPluginResult();
            Log.d("TransaktSDKPlugin", "requesting permission");
        } else {
            Log.w("TransaktSDKPlugin", "no location permission callback has been set.");
        }
    }

    void onComplete() {
        // Calling onComplete before any permission request does nothing, because no SDK callback
        // has been stored yet.
        if (permissionCallback != null) {
            permissionCallback.onComplete();
        }
    }

    private void sendPluginResult() {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        // keepCallback leaves the JavaScript callback registered, so the same context can signal
        // later permission requests.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
