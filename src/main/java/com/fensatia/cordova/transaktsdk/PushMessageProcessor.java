/*
 * Passes a push message received on the JavaScript side to the SDK's push message service. The
 * first argument element has a data field whose value is itself a JSON string. That string is
 * parsed and reduced by PushMessageConverter to the fields the SDK reads. The SDK's outcome, or
 * MALFORMED_PAYLOAD if parsing fails, returns through success: serviceId and type on success,
 * error and error_description on failure.
 */
package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.JsonHelper.json;
import static com.fensatia.cordova.transaktsdk.StringConstants.*;

import com.fensatia.sdk.push.PushMessage;
import com.fensatia.sdk.push.PushMessageServiceCallback;
import com.fensatia.sdk.push.PushMessageServiceResult;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushMessageProcessor {

    void handleMessage(TransaktSdkWrapper transaktSdkWrapper, CallbackContext callbackContext, JSONArray jsonArray) {
        try {
            PushMessage pushMessage = getPushMessage(jsonArray);
            PushMessageServiceCallback pushMessageServiceCallback = getPushMessageServiceCallback(callbackContext);
            transaktSdkWrapper.getSdk().getPushMessageService().handle(pushMessage, pushMessageServiceCallback);
        } catch (JSONException e) {
            handleMalformedPushPayloadError(callbackContext);
        }
    }

    private PushMessage getPushMessage(JSONArray jsonArray) throws JSONException {
        // data holds a string of JSON rather than a nested object, so it is parsed a second time;
        // invalid JSON inside it also throws JSONException and ends in the malformed payload
        // reply.
        String pushPayloadData = jsonArray.getJSONObject(0).getString(DATA);
        return PushMessageConverter.mapToPushMessage(new JSONObject(pushPayloadData));
    }

    private void handleMalformedPushPayloadError(CallbackContext callbackContext) {
        com.fensatia.sdk.Error error = com.fensatia.sdk.Error.MALFORMED_PAYLOAD;
        callbackContext.success(json(
                Entry.get(ERROR, error.name()),
                Entry.get(ERROR_DESCRIPTION, error.toString())));
    }

    private PushMessageServiceCallback getPushMessageServiceCallback(CallbackContext callbackContext) {
        return new PushMessageServiceCallback() {
            @Override
            public void onSuccess(PushMessageServiceResult pushMessageServiceResult) {
                JSONObject jsonObject = json(
                        Entry.get(SERVICE_ID, pushMessageServiceResult.getService().getServiceId()),
                        Entry.get(TYPE, pushMessageServiceResult.getType().toString()));
                callbackContext.success(jsonObject);
            }

            @Override
            public void onError(com.fensatia.sdk.Error error) {
                JSONObject jsonObject = json(
                        Entry.get(ERROR, error.name()),
                        Entry.get(ERROR_DESCRIPTION, error.toString()));
                // SDK errors are reported with success as well, so JavaScript must check for the
                // error key.
                callbackContext.success(jsonObject);
            }
        };
    }
}
