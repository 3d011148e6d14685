package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.StringConstants.ENCRYPTED_PAYLOAD;
import static com.fensatia.cordova.transaktsdk.StringConstants.FENSATIA;
import static com.fensatia.cordova.transaktsdk.StringConstants.UUID;

import com.fensatia.sdk.push.PushMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns push data JSON into a PushMessage that holds only the fensatia field or the uuid and
 * encrypted_payload pair.
 */
class PushMessageConverter {

    private PushMessageConverter() {
    }

    static PushMessage mapToPushMessage(JSONObject jsonObject) {
        Map<String, String> transaktPushMessageContent = new HashMap<>();
        // The fensatia field takes precedence, and uuid and encrypted_payload are then ignored.
        if (isFensatiaMessage(jsonObject)) {
            transaktPushMessageContent.put(FENSATIA, jsonObject.optString(FENSATIA));
            return new PushMessage(transaktPushMessageContent);
        }
        // Both fields must be non-empty. optString yields an empty string for missing keys.
        if (isAuthViaPush(jsonObject)) {
            transaktPushMessageContent.put(UUID, jsonObject.optString(UUID));
            transaktPushMessageContent.put(ENCRYPTED_PAYLOAD, jsonObject.optString(ENCRYPTED_PAYLOAD));
            return new PushMessage(transaktPushMessageContent);
        }
        // Neither shape matched, so the message is built from an empty map.
        return new PushMessage(transaktPushMessageContent);
    }

    private static Boolean isFensatiaMessage(JSONObject jsonObject) {
        return !jsonObject.optString(FENSATIA).isEmpty();
    }

    private static Boolean isAuthViaPush(JSONObject jsonObject) {
        return !jsonObject.optString(UUID).isEmpty() && !jsonObject.optString(ENCRYPTED_PAYLOAD).isEmpty();
    }
}
