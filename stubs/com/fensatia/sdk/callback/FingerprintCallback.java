// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callback;

import java.security.Signature;

public interface FingerprintCallback {
    void onSuccess(Signature signature);

    void onFailure();

    void onCancelled();
}
