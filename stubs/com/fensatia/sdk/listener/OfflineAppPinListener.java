// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.PinProperties;
import com.fensatia.sdk.callback.AppPinCallback;

public interface OfflineAppPinListener {
    void onAuthenticate(PinProperties pinProperties, AppPinCallback callback);
}
