/*
 * Contract for a boolean query and for registering a listener that receives two boolean flags.
 */
package com.fensatia.sdk.internal;

public interface UserNotificationService {

    boolean getChallenge();

    void getChallenge(AppMultifactor listener);

    interface AppMultifactor {
        void values(boolean preFingerprintHostCall,
                           boolean mustPreTerminateFingerprint);
    }
}
