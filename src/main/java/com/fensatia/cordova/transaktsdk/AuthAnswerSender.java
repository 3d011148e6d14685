/*
 * Answers a pending auth from a Cordova call. The arguments are parsed into AuthAnswerParameters,
 * and the matching Auth is fetched from PluginAuthCache by id. The button, PIN and text-box
 * choices are then written onto it, and it is sent through Transakt. Every outcome reaches the
 * Cordova caller with status OK; the "sent" flag, or the converted error object for SDK failures,
 * tells them apart.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;
import com.fensatia.sdk.Transakt;
import com.fensatia.sdk.callback.AuthAnswerCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

class AuthAnswerSender {
    private final PluginAuthCache authCache;
    private final Transakt transakt;

    AuthAnswerSender(PluginAuthCache authCache, Transakt transakt) {
        this.authCache = authCache;
        this.transakt = transakt;
    }

    /**
     * Send the auth answer.
     *
     * @param callbackContext The callback context from the Cordova action.
     * @param parameters JSON array of parameters.
     */
    void sendAuthAnswer(CallbackContext callbackContext, JSONArray parameters) {
        AuthAnswerParameters authParams = new AuthParameterJsonConverter().convert(parameters);
        // Null when no auth is cached under this id, for instance after a successful send removed
        // it; the answer is then not applied and the reply is {sent: false}.
        Auth currentAuth = authCache.getAuth(authParams.getAuthId());
        if (currentAuth != null) {
            AuthAnswerSetter.setAuthAnswerFromJson(currentAuth, authParams);
        }
        handleAuth(callbackContext, currentAuth);
    }

    private void handleAuth(CallbackContext callbackContext, Auth currentAuth) {
        if (currentAuth != null) {
            sendAuthAnswer(callbackContext, currentAuth);
        } else {
            JSONObject json = JsonHelper.json(Entry.get("sent", false));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, json));
        }
    }

    private void sendOnError(Error error, CallbackContext callbackContext) {
        JSONObject json = ErrorJsonConverter.convertError(error);
        // SDK failures are reported with status OK rather than ERROR, so the caller receives them
        // through its success path and must inspect the object.
        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
        callbackContext.sendPluginResult(result);
    }

    private void sendAuthAnswer(final CallbackContext callbackContext, Auth currentAuth) {
        transakt.sendAuthAnswer(currentAuth, new AuthAnswerCallback() {
            @Override
            public void onSuccess(Service service, Auth auth) {
                final JSONObject authAnswer = JsonHelper.json(
                        Entry.get("sent", true),
                        Entry.get("authId", auth.getId()),
                        Entry.get("serviceId", auth.getServiceId()));
                final PluginResult result = new PluginResult(PluginResult.Status.OK, authAnswer);
                callbackContext.sendPluginResult(result);
                // Removal happens only after the reply, and only on success, so a second answer
                // for the same id finds nothing and gets {sent: false}.
                authCache.removeAuth(auth.getId());
            }

            @Override
            public void onError(Service service, Error error, Auth auth) {
                // The auth stays in the cache here, so a later call with the same id can answer it
                // again.
                sendOnError(error, callbackContext);
            }
        });
    }
}
