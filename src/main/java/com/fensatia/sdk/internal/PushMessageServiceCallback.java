/*
 * Fetches a challenge by passing the stored message and config services to
 * getChallenge.AppMultifactor, then returns it from getAuthId() and tests it in e_(). An
 * AttestationService failure during the fetch yields null instead of propagating. Error reports
 * call AppMultifactor.valueOf() and the superclass handler before the parity check, so that
 * delegation happens even when the method then throws. Both static counters are shared across
 * instances and rewritten on every call.
 */
package com.fensatia.sdk.internal;

class PushMessageServiceCallback extends OtpListener {
    // Rolling counters that only drive opaque branch selection.
    private static int sequence;
    private static int nameSequence = 1;
    private getPushMessageService messageService;
    private getPushConfigService configService;
    static final java.lang.Object classRef = PushMessageServiceCallback.class;

    static {
        int i = sequence + 109;
        nameSequence = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    PushMessageServiceCallback(FingerprintListener startListener, getPushMessageService messageService, getPushConfigService configService) {
        super(startListener);
        this.messageService = messageService;
        this.configService = configService;
        getText();
    }

    @Override
    final java.lang.Object getAuthId() {
        sequence = (nameSequence + 95) % 128;
        java.lang.Object obj = fetchChallenge();
        sequence = (nameSequence + 113) % 128;
        return obj;
    }

    @Override
    final java.lang.Object valueOf() {
        java.lang.Object obj = classRef;
        sequence = (nameSequence + 1) % 128;
        return obj;
    }

    @Override
    final void getAuthId(com.fensatia.sdk.Error error) {
        int i = nameSequence + 47;
        sequence = i % 128;
        AppMultifactor.valueOf();
        super.getAuthId(error);
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    final boolean e_() {
        // With a non-null challenge the result is true only when sequence + 81 is odd, so sequence
        // 2 gives 83 and returns true. With a null challenge it returns false on an odd sum and
        // throws otherwise.
        if (fetchChallenge() != null) {
            int i = sequence + 81;
            nameSequence = i % 128;
            return i % 2 != 0;
        }
        int i = sequence + 61;
        nameSequence = i % 128;
        if (i % 2 != 0) {
            return false;
        }
        throw null;
    }

    private java.lang.Object fetchChallenge() {
        int i = sequence + 99;
        nameSequence = i % 128;
        java.lang.Object result;
        try {
            result = getChallenge.AppMultifactor(this.messageService, this.configService);
        } catch (AttestationService e) {
            return null;
        }
        if (i % 2 == 0) {
            throw null;
        }
        sequence = (nameSequence + 107) % 128;
        return result;
    }
}
