/*
 * Supplies a challenge from the static getChallenge.values() without any per-instance services,
 * and d_() answers true on every call. Error reports first call AppMultifactor.valueOf() and then
 * the superclass handler. The shared static counters change on every call, and the parity of each
 * sum decides whether a method returns or throws, so the order of calls across instances affects
 * which path runs.
 */
package com.fensatia.sdk.internal;

class PushMessageService extends OtpListener {
    // Rolling counters that only drive opaque branch selection.
    private static int sequence = 1;
    private static int nameSequence;
    static final java.lang.Object classRef = PushMessageService.class;

    static {
        int i = nameSequence + 119;
        sequence = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public PushMessageService(FingerprintListener startListener) {
        super(startListener);
        getText();
    }

    @Override
    public final java.lang.Object getAuthId() {
        java.lang.Object result;
        int i = nameSequence + 111;
        sequence = i % 128;
        // Both branches call getChallenge.values(), but on an even sum the result is dropped and
        // an ArithmeticException follows.
        if (i % 2 == 0) {
            result = getChallenge.values();
            throw new ArithmeticException("/ by zero");
        }
        result = getChallenge.values();
        nameSequence = (sequence + 67) % 128;
        return result;
    }

    @Override
    public final java.lang.Object valueOf() {
        int i = nameSequence + 69;
        sequence = i % 128;
        if (i % 2 != 0) {
            return classRef;
        }
        throw null;
    }

    @Override
    final boolean d_() {
        nameSequence = (sequence + 103) % 128;
        return true;
    }

    @Override
    final void getAuthId(com.fensatia.sdk.Error error) {
        int i = sequence + 39;
        nameSequence = i % 128;
        if (i % 2 == 0) {
            AppMultifactor.valueOf();
            super.getAuthId(error);
        } else {
            AppMultifactor.valueOf();
            super.getAuthId(error);
            throw new ArithmeticException("/ by zero");
        }
    }
}
