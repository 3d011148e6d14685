/*
 * Drives a signup step: fetchChallenge asks getChallenge.values() with the stored seed service,
 * and outcomes reach the app's SignupCallback through Runnables handed to the handler.
 * getChallenge() posts a success notification and getAuthId(Error) posts an error notification,
 * each wrapping the inherited AppMultifactor field in an isRect and logging through getPushConfig.
 * A failed fetch is itself routed into getAuthId(Error) with UNSUPPORTED_VERSION. The posted
 * Runnables read the callback through callbackOf, and all counters are static and shared.
 */
package com.fensatia.sdk.internal;

import com.fensatia.sdk.callback.SignupCallback;

class PushMessageServiceResult extends OtpListener {
    // Rolling counters that only drive opaque branch selection.
    private static int selectedSequence = 1;
    private static int nameSequence;
    private SignupCallback callback;
    private initiateCallToAction seedService;
    private final setForegroundTintBlendMode handler;
    static final java.lang.Object classRef = PushMessageServiceResult.class;

    static {
        // There is no parity check here, and nameSequence starts as (1 + 27) % 128 = 28.
        nameSequence = (selectedSequence + 27) % 128;
    }

    /**
     * The posted Runnables use this static accessor to read the callback field. It returns the
     * field on an even sum and throws NullPointerException otherwise.
     */
    private static SignupCallback callbackOf(PushMessageServiceResult result) {
        int selected = selectedSequence;
        nameSequence = (selected + 67) % 128;
        SignupCallback current = result.callback;
        int i = selected + 103;
        nameSequence = i % 128;
        if (i % 2 == 0) {
            return current;
        }
        throw null;
    }

    PushMessageServiceResult(FingerprintListener listener, SignupCallback callback, initiateCallToAction seedService, setForegroundTintBlendMode handler) {
        super(listener);
        this.callback = callback;
        this.seedService = seedService;
        this.handler = handler;
        getText();
    }

    @Override
    final java.lang.Object getAuthId() {
        int i = nameSequence + 31;
        selectedSequence = i % 128;
        if (i % 2 != 0) {
            java.lang.Object result = fetchChallenge();
            selectedSequence = (nameSequence + 93) % 128;
            return result;
        }
        fetchChallenge();
        throw null;
    }

    @Override
    final java.lang.Object valueOf() {
        int i = (selectedSequence + 33) % 128;
        nameSequence = i;
        selectedSequence = (i + 85) % 128;
        return classRef;
    }

    @Override
    final void getAuthId(final com.fensatia.sdk.Error error) {
        // The notification is handed to the handler as a Runnable, so when it runs depends on the
        // handler. The superclass handler is called right after the handoff.
        this.handler.AppMultifactor(new Runnable() {
            private static int readCount;
            private static int writeCount = 1;

            @Override
            public final void run() {
                int i = readCount + 117;
                writeCount = i % 128;
                if (i % 2 != 0) {
                    // A null callback skips onError, but the error is still logged through
                    // getPushConfig with the signup/onError tags.
                    if (callbackOf(PushMessageServiceResult.this) != null) {
                        callbackOf(PushMessageServiceResult.this)
                                .onError(new isRect(PushMessageServiceResult.this.AppMultifactor), error);
                        writeCount = (readCount + 41) % 128;
                    }
                    getPushConfig.AppMultifactor(3, error.toString(), new java.lang.String[]{"signup", "onError"});
                    return;
                }
                callbackOf(PushMessageServiceResult.this);
                throw null;
            }
        });
        super.getAuthId(error);
        nameSequence = (selectedSequence + 39) % 128;
    }

    final void getChallenge() {
        this.handler.AppMultifactor(new Runnable() {
            private static int readCount;
            private static int writeCount = 1;

            @Override
            public final void run() {
                int i = readCount + 123;
                writeCount = i % 128;
                if (i % 2 != 0) {
                    // With no callback, only the signup/onSuccess log entry is written; otherwise
                    // onSuccess is called first and then logged.
                    if (callbackOf(PushMessageServiceResult.this) == null) {
                        getPushConfig.valueOf("signup", "onSuccess");
                        return;
                    }
                } else {
                    callbackOf(PushMessageServiceResult.this);
                    throw new ArithmeticException("/ by zero");
                }
                callbackOf(PushMessageServiceResult.this)
                        .onSuccess(new isRect(PushMessageServiceResult.this.AppMultifactor));
                writeCount = (readCount + 97) % 128;
                getPushConfig.valueOf("signup", "onSuccess");
            }
        });
        nameSequence = (selectedSequence + 67) % 128;
    }

    private java.lang.Object fetchChallenge() {
        java.lang.Object result;
        nameSequence = (selectedSequence + 101) % 128;
        try {
            result = getChallenge.values(this.seedService);
        } catch (AttestationService attestationService) {
            getAuthId(com.fensatia.sdk.Error.UNSUPPORTED_VERSION);
            return null;
        }
        int i = selectedSequence + 53;
        nameSequence = i % 128;
        if (i % 2 == 0) {
            return result;
        }
        throw null;
    }
}
