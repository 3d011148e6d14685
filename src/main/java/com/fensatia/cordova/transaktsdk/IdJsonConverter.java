/*
 * Turns a list of ids into a JSON array holding the same strings in list order; the class is only
 * a static helper.
 */
package com.fensatia.cordova.transaktsdk;

import org.json.JSONArray;

import java.util.List;

class IdJsonConverter {

    private IdJsonConverter() {
    }

    /**
     * The ids in their order, as strings.
     */
    static JSONArray convertIds(List<String> ids) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            array.put(id);
        }
        return array;
    }
}
