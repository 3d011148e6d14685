package com.fensatia.cordova.transaktsdk;

import org.json.JSONArray;

/**
 * Reads the caller-supplied identifier from the first plugin argument and normalises a missing or
 * JSON-null value to null.
 */
class CallbackIdParser {

    private static final int IDENTIFIER_INDEX = 0;

    String parseIdentifier(JSONArray args) {
        String identifier = args.optString(IDENTIFIER_INDEX, null);
        // Callers treat a null result as "no identifier given" and skip registering or removing
        // callbacks.
        return isInvalidIdentifier(identifier) ? null : identifier;
    }

    // A JSON null argument comes through optString as the text "null".
    private boolean isInvalidIdentifier(String identifier) {
        return identifier == null || identifier.equals("null");
    }
}
