/*
 * Converts a collection of SDK name/value pairs into a JSON array of objects with "name" and
 * "value" keys, in the collection's iteration order.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.NameValue;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NameValueJsonConverter {

    private NameValueJsonConverter() {
    }

    static JSONArray nameValuesToJson(Collection<NameValue> nameValues) {
        JSONArray array = new JSONArray();
        // An empty collection gives an empty array; if a put throws, the loop ends and the array
        // holds only the pairs added so far.
        try {
            for (NameValue nameValue : nameValues) {
                JSONObject object = new JSONObject();
                object.put("name", nameValue.getName());
                object.put("value", nameValue.getValue());
                array.put(object);
            }
        } catch (JSONException ignored) {
        }
        return array;
    }
}
