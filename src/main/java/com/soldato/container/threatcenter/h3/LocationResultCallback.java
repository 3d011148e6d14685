/*
 * Callback that receives a found location, or a message when none is found; the latter may throw.
 */
package com.soldato.container.threatcenter.h3;

public interface LocationResultCallback {
    void onLocationFound(LocationInfo location);

    void onLocationNotFound(String message) throws Exception;
}
