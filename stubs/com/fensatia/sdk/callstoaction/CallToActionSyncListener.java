// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

import java.util.List;

public interface CallToActionSyncListener {
    void onStart(Service service);

    void onComplete(Service service, List<CallToAction> callsToAction);

    void onUpdate(Service service, List<CallToAction> addedCallsToAction, List<String> removedIds);

    void onError(Service service, Error error);
}
