// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Service;

public interface AuthListener {
    void onAuthReceived(Service service, Auth auth);

    void onOfflineAuthReceived(Service service, Auth auth);
}
