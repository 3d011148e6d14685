/*
 * Lazily created shared MultifactorConfig holding a fingerprint policy that starts at the value
 * AppMultifactor.
 */
package com.fensatia.sdk.internal;

/* Internal holder for the logic around multifactor */
final class UserNotificationServiceCallback implements com.fensatia.sdk.MultifactorConfig {

    private static com.fensatia.sdk.MultifactorConfig instance;

    private FingerprintPolicy fingerprintPolicy;

    private UserNotificationServiceCallback() {
        fingerprintPolicy = AppMultifactor;
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static com.fensatia.sdk.MultifactorConfig AppMultifactor() {
        if (instance == null) {
            instance = new UserNotificationServiceCallback();
        }
        return instance;
    }

    @Override
    public final void setFingerprintPolicy(FingerprintPolicy fingerprintPolicy) {
        // Any value is stored as given, including null, with no check.
        this.fingerprintPolicy = fingerprintPolicy;
    }

    @Override
    public final FingerprintPolicy getFingerprintPolicy() {
        return fingerprintPolicy;
    }

}
