/*
 * Wraps a challenge fetch in the OtpListener contract: the constructor takes the callback from the
 * start listener's getText() and keeps the seed and config services, and fetchChallenge passes
 * both services to that callback. getAuthId() returns the fetched object, and e_() reports whether
 * one came back, with each calling fetchChallenge anew. Error reports run AppMultifactor.valueOf()
 * before the superclass handler. The static counters are shared by every instance and rewritten on
 * each call, and the parity of each sum picks the branch, some of which throw.
 */
package com.fensatia.sdk.internal;

class PushMessage extends OtpListener {
    // Rolling counters that only drive opaque branch selection.
    private static int sequence = 1;
    private static int nameSequence;
    private TrustedCertificateCallback callback;
    private getService seedService;
    private getPushConfigService configService;
    static final java.lang.Object classRef = PushMessage.class;

    static {
        int i = sequence + 35;
        nameSequence = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    PushMessage(FingerprintListener startListener, getService seedService, getPushConfigService configService) {
        super(startListener);
        this.callback = startListener.getText();
        this.seedService = seedService;
        this.configService = configService;
        getText();
    }

    @Override
    final java.lang.Object getAuthId() {
        nameSequence = (sequence + 99) % 128;
        java.lang.Object obj = fetchChallenge();
        nameSequence = (sequence + 43) % 128;
        return obj;
    }

    @Override
    final java.lang.Object valueOf() {
        int i = nameSequence + 5;
        sequence = i % 128;
        if (i % 2 != 0) {
            return classRef;
        }
        throw null;
    }

    @Override
    final void getAuthId(com.fensatia.sdk.Error error) {
        sequence = (nameSequence + 111) % 128;
        AppMultifactor.valueOf();
        super.getAuthId(error);
        nameSequence = (sequence + 119) % 128;
    }

    @Override
    final boolean e_() {
        // This calls fetchChallenge again rather than reusing an earlier getAuthId() result, so
        // each check makes a fresh callback call.
        if (fetchChallenge() == null) {
            return false;
        }
        sequence = (nameSequence + 85) % 128;
        return true;
    }

    private java.lang.Object fetchChallenge() {
        java.lang.Object result;
        nameSequence = (sequence + 51) % 128;
        try {
            result = this.callback.AppMultifactor(this.seedService, this.configService);
        } catch (AttestationService e) {
            return null;
        }
        int i = sequence + 39;
        nameSequence = i % 128;
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return result;
    }
}
