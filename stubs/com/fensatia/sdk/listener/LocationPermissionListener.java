// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.callback.LocationPermissionCallback;

public interface LocationPermissionListener {
    void onPermissionRequired(LocationPermissionCallback callback);
}
