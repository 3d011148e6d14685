/*
 * A one-shot TrustTokenCallback that reports the result of a trust token request to a single
 * JavaScript call. Both outcomes finish the call through success. onSuccess sends token, scope and
 * serviceId. onError sends the error enum's name, its toString as error_description, and
 * serviceId. JavaScript therefore tells the two outcomes apart by whether the error key is
 * present.
 */
package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.JsonHelper.json;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.TrustToken;
import com.fensatia.sdk.callback.TrustTokenCallback;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class PluginTrustTokenCallback implements TrustTokenCallback {
    private final CallbackContext callbackContext;

    PluginTrustTokenCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onSuccess(Service service, TrustToken trustToken) {
        JSONObject jsonObject = json(
                Entry.get("token", trustToken.getToken()),
                Entry.get("scope", trustToken.getScope()),
                Entry.get("serviceId", service.getServiceId()));

        callbackContext.success(jsonObject);
    }

    @Override
    public void onError(Service service, com.fensatia.sdk.Error error) {
        JSONObject jsonObject = json(
                Entry.get("error", error.name()),
                Entry.get("error_description", error.toString()),
                Entry.get("serviceId", service.getServiceId()));

        callbackContext.success(jsonObject);
    }
}
