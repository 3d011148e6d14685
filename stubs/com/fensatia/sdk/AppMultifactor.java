// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): app multifactor challenge.
package com.fensatia.sdk;

public interface AppMultifactor {
    String getAuthId();

    String getChallenge();
}
