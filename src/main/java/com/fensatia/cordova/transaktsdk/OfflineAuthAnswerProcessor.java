/*
 * Answers the offline auth held in PluginAuthCache with parameters sent from JavaScript, and
 * reports the outcome to one Cordova callback. The public method applies the answer, then the
 * private overload that takes an Auth asks the SDK to process it. The SDK's OtpCallback replies
 * with either the OTP details or the error JSON. When no offline auth is cached, the reply is
 * {"sent": false} and the SDK is not called.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Otp;
import com.fensatia.sdk.Service;
import com.fensatia.sdk.Transakt;
import com.fensatia.sdk.callback.OtpCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

class OfflineAuthAnswerProcessor {

    private final PluginAuthCache authCache;
    private final Transakt transakt;

    OfflineAuthAnswerProcessor(PluginAuthCache authCache, Transakt transakt) {
        this.authCache = authCache;
        this.transakt = transakt;
    }

    void processOfflineAuthAnswer(final CallbackContext callbackContext, JSONArray args) {
        Auth offlineAuth = authCache.getCurrentOfflineAuth();
        // The arguments are converted before the null check, so they are parsed even when there is
        // no offline auth to answer.
        AuthAnswerParameters authAnswerParameters = new AuthParameterJsonConverter().convert(args);

        if (offlineAuth != null) {
            AuthAnswerSetter.setAuthAnswerFromJson(offlineAuth, authAnswerParameters);
        }

        handleAuth(callbackContext, offlineAuth);
    }

    /**
     * Each branch sends one result without keepCallback, so the JavaScript call completes once.
     */
    private void handleAuth(final CallbackContext callbackContext, Auth auth) {
        if (auth != null) {
            processOfflineAuthAnswer(callbackContext, auth);
        } else {
            // For example, if no offline auth has been received yet, JavaScript gets {"sent":
            // false}.
            JSONObject object = JsonHelper.json(Entry.get("sent", false));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, object));
        }
    }

    private void sendPluginResult(CallbackContext callbackContext, Service service, Otp otp) {
        JSONObject object = OtpJsonConverter.convert(service, otp);
        PluginResult result = new PluginResult(PluginResult.Status.OK, object);
        callbackContext.sendPluginResult(result);
    }

    /**
     * Errors are sent with Status.OK, so JavaScript receives them on its success path and must
     * check for the "error" key.
     */
    private void sendOnError(CallbackContext callbackContext, Service service, com.fensatia.sdk.Error error) {
        JSONObject object = ErrorJsonConverter.convertError(service, error);
        PluginResult result = new PluginResult(PluginResult.Status.OK, object);
        callbackContext.sendPluginResult(result);
    }

    /**
     * This overload is chosen by its Auth parameter; handleAuth calls it, not the public JSONArray
     * version.
     */
    private void processOfflineAuthAnswer(final CallbackContext callbackContext, Auth currentAuth) {
        transakt.processOfflineAuthAnswer(currentAuth, new OtpCallback() {
            @Override
            public void onSuccess(Service service, Otp otp) {
                sendPluginResult(callbackContext, service, otp);
            }

            @Override
            public void onError(Service service, com.fensatia.sdk.Error error) {
                sendOnError(callbackContext, service, error);
            }
        });
    }
}
