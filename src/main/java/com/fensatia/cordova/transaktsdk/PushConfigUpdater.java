/*
 * Applies a push configuration sent from JavaScript to the SDK. The first array element must hold
 * senderId, token and type strings. These are set on the PushConfig the config service returns,
 * and that object is passed to updatePushConfig. Any type string other than the two known names
 * maps to NOT_SPECIFIED instead of failing. Every outcome replies through success: an empty object
 * on success, or an error object when the SDK is missing or the payload is malformed.
 */
package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.ErrorJsonConverter.convertError;
import static com.fensatia.cordova.transaktsdk.JsonHelper.json;
import static com.fensatia.cordova.transaktsdk.StringConstants.*;

import com.fensatia.sdk.push.config.PushConfig;
import com.fensatia.sdk.push.config.PushConfigService;
import com.fensatia.sdk.push.config.PushConfigType;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushConfigUpdater {
    private static final String FIREBASE_PUSH_TYPE = "FIREBASE_CLOUD_MESSAGING";
    private static final String HUAWEI_PUSH_TYPE = "HUAWEI_PUSH_KIT";
    private static final int PUSH_CONFIG_INDEX = 0;
    private final TransaktSdkWrapper transaktSdkWrapper;

    PushConfigUpdater(TransaktSdkWrapper transaktSdkWrapper) {
        this.transaktSdkWrapper = transaktSdkWrapper;
    }

    void updateConfig(CallbackContext callbackContext, JSONArray jsonArray) {
        // This check must come first, because getConfigService dereferences getSdk() and would
        // throw on null.
        if (transaktSdkWrapper.getSdk() == null) {
            handleSdkNotInitialised(callbackContext);
            return;
        }
        try {
            // getPushConfig reads all three fields before fetching or changing the config, so a
            // missing field throws JSONException while the existing config is still untouched.
            getConfigService().updatePushConfig(getPushConfig(jsonArray));
            handleSuccess(callbackContext);
        } catch (JSONException e) {
            handleMalformedPayloadError(callbackContext);
        }
    }

    private PushConfig getPushConfig(JSONArray jsonArray) throws JSONException {
        JSONObject pushConfigJsonObject = jsonArray.getJSONObject(PUSH_CONFIG_INDEX);
        String senderId = pushConfigJsonObject.getString(SENDER_ID);
        String token = pushConfigJsonObject.getString(TOKEN);
        PushConfigType pushConfigType = convertType(pushConfigJsonObject.getString(TYPE));

        PushConfig pushConfig = getConfigService().getPushConfig();
        pushConfig.setSenderId(senderId)
                .setToken(token)
                .setPushConfigType(pushConfigType);
        return pushConfig;
    }

    private PushConfigType convertType(String pushConfigTypeRawValue) {
        // Matching is exact and case-sensitive: "HUAWEI_PUSH_KIT" gives HUAWEI_PUSH_KIT, while
        // "huawei_push_kit" or "APNS" gives NOT_SPECIFIED.
        switch (pushConfigTypeRawValue) {
            case FIREBASE_PUSH_TYPE:
                return PushConfigType.FIREBASE_CLOUD_MESSAGING;
            case HUAWEI_PUSH_TYPE:
                return PushConfigType.HUAWEI_PUSH_KIT;
            default:
                return PushConfigType.NOT_SPECIFIED;
        }
    }

    private void handleSuccess(CallbackContext callbackContext) {
        callbackContext.success(new JSONObject());
    }

    private void handleMalformedPayloadError(CallbackContext callbackContext) {
        callbackContext.success(convertError(com.fensatia.sdk.Error.MALFORMED_PAYLOAD));
    }

    private void handleSdkNotInitialised(CallbackContext callbackContext) {
        // This case has no SDK Error value to convert, so the error name and description are
        // written as literal strings.
        callbackContext.success(json(
                Entry.get(ERROR, "SDK_NOT_INITIALISED"),
                Entry.get(ERROR_DESCRIPTION, "Transakt SDK must be initialised before updating the push config")));
    }

    private PushConfigService getConfigService() {
        return transaktSdkWrapper.getSdk().getPushConfigService();
    }
}
