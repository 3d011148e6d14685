/*
 * Callback that reports whether a match was found, or an error message instead.
 */
package com.soldato.container.threatcenter.h3;

public interface IpMatchResultCallback {
    void onResult(boolean isMatch);

    void onError(String error);
}
