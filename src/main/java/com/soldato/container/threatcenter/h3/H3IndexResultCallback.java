/*
 * Callback pair that reports either a result string or an error message string.
 */
package com.soldato.container.threatcenter.h3;

public interface H3IndexResultCallback {
    void onResult(String result);
    void onError(String error);
}
