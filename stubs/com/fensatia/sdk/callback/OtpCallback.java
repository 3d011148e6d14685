// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callback;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Otp;
import com.fensatia.sdk.Service;

public interface OtpCallback {
    void onSuccess(Service service, Otp otp);

    void onError(Service service, Error error);
}
