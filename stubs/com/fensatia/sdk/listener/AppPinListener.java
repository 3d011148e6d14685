// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.PinConstraints;
import com.fensatia.sdk.PinProperties;
import com.fensatia.sdk.callback.AppPinCallback;

public interface AppPinListener {
    void onEnrolment(PinConstraints pinConstraints, AppPinCallback callback);

    void onAuthenticate(PinProperties pinProperties, AppPinCallback callback);
}
