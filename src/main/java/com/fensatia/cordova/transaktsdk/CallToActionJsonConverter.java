/*
 * Converts SDK calls to action into JSON for Cordova replies. Each item becomes one object with
 * its id, service id, title, text, type, name/value pairs, timestamps and smart-message status. A
 * list becomes an array in the same order.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.callstoaction.CallToAction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CallToActionJsonConverter {
    private CallToActionJsonConverter() {
    }

    static JSONArray convertCallsToAction(List<CallToAction> callsToAction) {
        JSONArray array = new JSONArray();
        // An empty list gives an empty array.
        for (CallToAction callToAction : callsToAction) {
            JSONObject json = convertCallToAction(callToAction);
            array.put(json);
        }
        return array;
    }

    static JSONObject convertCallToAction(CallToAction callToAction) {
        // Name/value pairs are converted by NameValueJsonConverter first and nested under
        // "nameValues".
        JSONArray nameValues = NameValueJsonConverter.nameValuesToJson(callToAction.getNameValues());
        JSONObject json = JsonHelper.json(
                Entry.get("id", callToAction.getId()),
                Entry.get("serviceId", callToAction.getServiceId()),
                Entry.get("title", callToAction.getTitle()),
                Entry.get("text", callToAction.getText()),
                Entry.get("type", callToAction.getType()),
                Entry.get("nameValues", nameValues),
                Entry.get("expiryTimestamp", callToAction.getExpiryTimestamp()),
                Entry.get("creationTimestamp", callToAction.getCreationTimestamp()),
                Entry.get("smartMessageStatus", callToAction.getSmartMessageStatus()));
        return json;
    }
}
