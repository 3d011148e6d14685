/*
 * Pairs a key with a value; new instances come only from get, since the constructor is private.
 */
package com.fensatia.cordova.transaktsdk;

/**
 * One key and value for JsonHelper.json.
 */
class Entry {
    private final String key;
    private final Object value;

    private Entry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static Entry get(String key, Object value) {
        return new Entry(key, value);
    }

    String getKey() {
        return key;
    }

    Object getValue() {
        return value;
    }
}
