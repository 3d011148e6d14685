// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): attestation callback.
package com.fensatia.sdk.attestation;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

public interface AttestationCallback {
    void onSuccess(Service service);

    void onError(Service service, Error error);
}
