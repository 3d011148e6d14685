// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

public interface InitiateCallToActionCallback {
    void onSuccess(Service service, CallToAction callToAction);

    void onError(Service service, Error error, CallToAction callToAction);
}
