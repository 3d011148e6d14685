// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.push;

import com.fensatia.sdk.Error;

public interface PushMessageServiceCallback {
    void onSuccess(PushMessageServiceResult result);

    void onError(Error error);
}
