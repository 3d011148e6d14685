/*
 * Listener built from a stored getUserResponse and a getPushConfigService. getAuthId() and e_()
 * each call getChallenge.getChallenge with both, anew on every call. An AttestationService from
 * that call becomes null, so e_() then reports false. The error path first calls
 * AppMultifactor.valueOf() and then the superclass handler.
 */
package com.fensatia.sdk.internal;

class TDataListener extends OtpListener {

    /**
     * The class object itself serves as a fixed value that valueOf() returns, the same for every
     * instance.
     */
    static final java.lang.Object values = TDataListener.class;
    private getUserResponse response;
    private getPushConfigService config;

    TDataListener(FingerprintListener fingerprintListener, 
                            getUserResponse response, 
                            getPushConfigService config) {
        super(fingerprintListener);
        this.response = response;
        this.config = config;
        getText();
    }

    @Override
    final java.lang.Object getAuthId() {
        return fetchChallenge();
    }

    @Override
    final boolean e_() {
        // This calls fetchChallenge again instead of reusing a value from getAuthId().
        return fetchChallenge() != null;
    }

    @Override
    final void getAuthId(com.fensatia.sdk.Error e) {
        AppMultifactor.valueOf();
        super.getAuthId(e);
    }

    @Override
    final java.lang.Object valueOf() {
        return values;
    }

    private java.lang.Object fetchChallenge() {
        try {
            return getChallenge.getChallenge(response, config);
        } catch (AttestationService e) {
            return null;
        }
    }
}
