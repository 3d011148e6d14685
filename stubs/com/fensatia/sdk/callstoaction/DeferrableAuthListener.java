// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.Service;

public interface DeferrableAuthListener {
    void onDeferrableAuthReceived(Service service, DeferrableAuth deferrableAuth);
}
