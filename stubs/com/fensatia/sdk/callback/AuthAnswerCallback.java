// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): callback.
package com.fensatia.sdk.callback;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

public interface AuthAnswerCallback {
    void onSuccess(Service service, Auth auth);

    void onError(Service service, Error error, Auth auth);
}
