// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.ConnectionContext;

public interface ConnectionListener {
    void onConnected(ConnectionContext connectionContext);

    void onDisconnected(ConnectionContext connectionContext);
}
