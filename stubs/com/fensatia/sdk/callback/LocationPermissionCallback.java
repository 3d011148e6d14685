// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callback;

public interface LocationPermissionCallback {
    void onComplete();
}
