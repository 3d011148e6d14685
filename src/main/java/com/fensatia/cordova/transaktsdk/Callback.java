/*
 * Generic one-method callback that delivers a single result of type T.
 */
package com.fensatia.cordova.transaktsdk;

public interface Callback<T> {
    void result(T result);
}
