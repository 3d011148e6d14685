/*
 * Reads the positional answer arguments: index 0 (button text) and index 3 (auth id) default to
 * "", index 1 (PIN) defaults to null, and index 2 (text boxes) is null unless it holds a JSON
 * array.
 */
package com.fensatia.cordova.transaktsdk;

import org.json.JSONArray;

class AuthParameterJsonConverter {
    AuthAnswerParameters convert(final JSONArray args) {
        String buttonText = args.optString(0);
        String pin = args.optString(1, null);
        JSONArray textBoxes = args.optJSONArray(2);
        String authId = args.optString(3);
        return new AuthAnswerParameters(buttonText, pin, textBoxes, authId);
    }
}
