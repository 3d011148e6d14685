// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.AppMultifactor;
import com.fensatia.sdk.callback.AppMultifactorCallback;

public interface AppMultifactorListener {
    void onAppMultifactor(AppMultifactor appMultifactor, AppMultifactorCallback callback);
}
