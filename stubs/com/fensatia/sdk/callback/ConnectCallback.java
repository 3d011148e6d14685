// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callback;

import com.fensatia.sdk.Error;

public interface ConnectCallback {
    void onSuccess();

    void onError(Error error);
}
