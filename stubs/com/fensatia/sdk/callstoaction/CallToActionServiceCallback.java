// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

public interface CallToActionServiceCallback {
    void onSuccess(Service service, CallToActionService callToActionService);

    void onError(Service service, Error error);
}
