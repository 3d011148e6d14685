/*
 * Forwards online and offline auths from the SDK to JavaScript. Online auths go to every Cordova
 * context in the injected authCallbacks map; each context is keyed by an identifier taken from the
 * first JavaScript argument, or by a fixed default key. Offline auths go to a single context.
 * Received auths are stored in the shared PluginAuthCache before being sent, and each result keeps
 * its context open, so one registration receives every later auth.
 */
package com.fensatia.cordova.transaktsdk;

import android.util.Log;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Service;
import com.fensatia.sdk.listener.AuthListener;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginAuthListener implements AuthListener {

    private final PluginAuthCache authCache;
    /**
     * The map is passed in rather than created here, so entries added through other references to
     * it also receive auths.
     */
    private final Map<String, CallbackContext> authCallbacks;
    private final CallbackIdParser callbackIdParser;
    private CallbackContext offlineAuthContext;

    PluginAuthListener(PluginAuthCache authCache, Map<String, CallbackContext> authCallbacks, CallbackIdParser callbackIdParser) {
        this.authCache = authCache;
        this.authCallbacks = authCallbacks;
        this.callbackIdParser = callbackIdParser;
    }

    @Override
    public void onAuthReceived(Service service, Auth auth) {
        if (hasCallbackSet()) {
            // An auth is cached only when some context is registered; with an empty map it is
            // dropped after the log and cannot be looked up by id.
            authCache.addAuth(auth);

            // The auth is converted once, and the same object is sent to each registered context.
            JSONObject object = AuthJsonConverter.convertAuth(auth);
            for (CallbackContext callbackContext : authCallbacks.values()) {
                sendPluginResult(object, callbackContext);
            }
        } else {
            Log.w("TransaktSDKPlugin", "onAuthReceived invoked but no callback has been set.");
        }
    }

    @Override
    public void onOfflineAuthReceived(Service service, Auth offlineAuth) {
        if (offlineAuthContext != null) {
            // This replaces any earlier offline auth, so only the newest one can be answered.
            authCache.setCurrentOfflineAuth(offlineAuth);

            JSONObject object = AuthJsonConverter.convertAuth(offlineAuth);
            sendPluginResult(object, offlineAuthContext);
        } else {
            Log.w("TransaktSDKPlugin", "onOfflineAuthReceived invoked but no callback has been set.");
        }
    }

    public void setAuthCallback(final CallbackContext callbackContext) {
        // The key is fixed, so calling this again replaces the previous default context instead of
        // adding another.
        authCallbacks.put("defaultFensatiaAuthCallback", callbackContext);
    }

    public void addAuthCallback(final CallbackContext callbackContext, final JSONArray args) {
        String identifier = callbackIdParser.parseIdentifier(args);
        // A missing first argument or a JSON null gives no identifier; a repeated identifier
        // replaces the earlier context.
        if (identifier != null) {
            authCallbacks.put(identifier, callbackContext);
        } else {
            Log.w("TransaktSDKPlugin", "addAuthCallback invoked but no identifier set.");
        }
    }

    public void removeAuthCallback(final JSONArray args) {
        String identifier = callbackIdParser.parseIdentifier(args);
        if (identifier != null) {
            removeCallback(identifier);
        } else {
            Log.w("TransaktSDKPlugin", "removeAuthCallback invoked but no identifier set.");
        }
    }

    void setOfflineAuthContext(CallbackContext callbackContext) {
        offlineAuthContext = callbackContext;
    }

    private void removeCallback(String identifier) {
        // An unknown identifier only logs and leaves the map unchanged.
        if (authCallbacks.containsKey(identifier)) {
            authCallbacks.remove(identifier);
        } else {
            Log.w("TransaktSDKPlugin", "removeAuthCallback invoked but no callback found for identifier.");
        }
    }

    private boolean hasCallbackSet() {
        return authCallbacks.size() > 0;
    }

    private void sendPluginResult(JSONObject object, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

}
