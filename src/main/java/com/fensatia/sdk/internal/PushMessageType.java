/*
 * Adapts a seed fetch to the OtpListener contract: getAuthId() returns the static
 * getChallenge.getAuthId() result, while getChallenge() runs values() on the stored seed factory
 * and logs the success. Error reports are logged under getServiceSeed/onError before the
 * superclass handler runs. Static counters are shared by all instances, and their parity picks the
 * branch, some of which throw.
 */
package com.fensatia.sdk.internal;

class PushMessageType extends OtpListener {
    // Rolling counters that only drive opaque branch selection.
    private static int sequence;
    private static int nameSequence = 1;
    private final setNextFocusForwardId seedFactory;
    static final java.lang.Object classRef = PushMessageType.class;

    static {
        int i = nameSequence + 33;
        sequence = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    PushMessageType(FingerprintListener startListener, setNextFocusForwardId seedFactory) {
        super(startListener);
        this.seedFactory = seedFactory;
        getText();
    }

    @Override
    final java.lang.Object getAuthId() {
        int i = nameSequence + 51;
        sequence = i % 128;
        java.lang.Object obj = getChallenge.getAuthId();
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        nameSequence = (sequence + 61) % 128;
        return obj;
    }

    @Override
    final java.lang.Object valueOf() {
        java.lang.Object obj;
        int current = sequence;
        int i = current + 55;
        nameSequence = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        obj = classRef;
        nameSequence = (current + 65) % 128;
        return obj;
    }

    @Override
    final void getAuthId(com.fensatia.sdk.Error error) {
        sequence = (nameSequence + 45) % 128;
        // Logging comes before super.getAuthId, so the entry is written even if the superclass
        // handler throws.
        getPushConfig.AppMultifactor(3, error.toString(), new java.lang.String[]{"getServiceSeed", "onError"});
        super.getAuthId(error);
        int i = sequence + 73;
        nameSequence = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    final void getChallenge() {
        int i = sequence + 45;
        nameSequence = i % 128;
        if (i % 2 != 0) {
            // Both branches call seedFactory.values() before logging, so the factory runs
            // whichever branch is taken.
            this.seedFactory.values();
            getPushConfig.valueOf("getServiceSeed", "onSuccess");
            return;
        }
        this.seedFactory.values();
        java.lang.String[] tags = new java.lang.String[4];
        tags[1] = "getServiceSeed";
        tags[1] = "onSuccess";
        getPushConfig.valueOf(tags);
    }
}
