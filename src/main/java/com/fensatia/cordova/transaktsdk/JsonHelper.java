/*
 * Builds JSONObjects from Entry key/value pairs for the plugin's converters, and offers a shortcut
 * for PIN properties.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.PinProperties;

import org.json.JSONException;
import org.json.JSONObject;

class JsonHelper {

    private JsonHelper() {
    }

    static JSONObject json(Entry... entries) {
        JSONObject object = new JSONObject();

        // The try wraps the whole loop, so if one put throws, the later entries are skipped and
        // the partly filled object is still returned.
        try {
            for (Entry entry : entries) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {}

        return object;
    }

    static JSONObject parsePinProperties(PinProperties pinProperties) {
        return json(Entry.get("length", pinProperties.getLength()));
    }
}
