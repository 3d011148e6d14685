/*
 * Holds the one AppPinCallback currently registered; setting it replaces the previous one, and the
 * getter returns null until one is set.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.callback.AppPinCallback;

class CallbackCoordinator {
    private AppPinCallback appPinCallback;

    void setAppPinCallback(AppPinCallback appPinCallback) {
        this.appPinCallback = appPinCallback;
    }

    AppPinCallback getAppPinCallback() {
        return appPinCallback;
    }
}
