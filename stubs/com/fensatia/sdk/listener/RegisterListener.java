// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener (type only).
package com.fensatia.sdk.listener;

public interface RegisterListener {
}
