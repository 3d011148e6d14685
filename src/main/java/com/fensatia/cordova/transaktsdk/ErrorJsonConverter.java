/*
 * Turns an SDK error into the JSON the plugin hands to JavaScript: the constant's name under
 * "error", its toString text under "error_description" and, when a service is given, its id under
 * "serviceId".
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Service;

import org.json.JSONObject;

class ErrorJsonConverter {

    private ErrorJsonConverter() {
    }

    static JSONObject convertError(Service service, com.fensatia.sdk.Error error) {
        return JsonHelper.json(Entry.get("error", error.name()),
                               Entry.get("error_description", error.toString()),
                               Entry.get("serviceId", service.getServiceId()));
    }

    /**
     * Same shape without the "serviceId" key, for errors not tied to a service.
     */
    static JSONObject convertError(com.fensatia.sdk.Error error) {
        return JsonHelper.json(Entry.get("error", error.name()),
                               Entry.get("error_description", error.toString()));
    }
}
