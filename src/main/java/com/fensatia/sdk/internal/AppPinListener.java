/*
 * Delivers the outcome of a certificate pinner request to a CertificatePinnerCallback on the
 * tintBlendMode executor. valueOf handles success and getAuthId handles failure. Each posts a
 * Runnable that wraps the stored FingerprintListener in a new isRect, calls the matching callback
 * method, then logs the outcome through getPushConfig. The static accessors let those anonymous
 * Runnables read the private fields of the enclosing instance.
 */
package com.fensatia.sdk.internal;

final class AppPinListener
{
    private final FingerprintListener fingerprintListener;
    private final com.fensatia.sdk.callback.CertificatePinnerCallback pinnerCallback;
    private final setForegroundTintBlendMode tintBlendMode;
    // Bookkeeping counters updated on every call; the parity of each step is what the branches test.
    private static int counter;
    private static int lastCounter;

    /**
     * Accessor used by both posted Runnables to reach the callback stored at construction.
     */
    static com.fensatia.sdk.callback.CertificatePinnerCallback pinnerCallbackOf(final AppPinListener listener) {
        final int base = AppPinListener.lastCounter;
        AppPinListener.counter = (base + 19) % 128;
        final int n = (base + 19) % 2;
        final com.fensatia.sdk.callback.CertificatePinnerCallback callback = listener.pinnerCallback;
        AppPinListener.counter = (base + 61) % 128;
        if ((base + 61) % 2 == 0) {
            final int unused = 78 / 0;
        }
        return callback;
    }

    /**
     * Accessor used by both posted Runnables to get the listener they wrap in an isRect.
     */
    static FingerprintListener fingerprintListenerOf(final AppPinListener listener) {
        final int base = AppPinListener.lastCounter;
        AppPinListener.counter = (base + 43) % 128;
        final int n = (base + 43) % 2;
        final FingerprintListener fingerprintListener = listener.fingerprintListener;
        AppPinListener.counter = (base + 101) % 128;
        final int n2 = (base + 101) % 2;
        return fingerprintListener;
    }

    AppPinListener(final FingerprintListener fingerprintListener, final com.fensatia.sdk.callback.CertificatePinnerCallback pinnerCallback, final setForegroundTintBlendMode tintBlendMode) {
        this.fingerprintListener = fingerprintListener;
        this.pinnerCallback = pinnerCallback;
        this.tintBlendMode = tintBlendMode;
    }

    /**
     * On failure the callback runs before the log entry at level 3, both inside the posted
     * Runnable; the calling thread only schedules the work.
     */
    final void getAuthId(final com.fensatia.sdk.Error error) {
        this.tintBlendMode.AppMultifactor(new Runnable() {
            private static int runCounter = 1;
            private static int runLastCounter;

            @Override
            public final void run() {
                // A new isRect is built for each delivery; none is cached on the instance.
                AppPinListener.pinnerCallbackOf(AppPinListener.this).onError(new isRect(AppPinListener.fingerprintListenerOf(AppPinListener.this)), error);
                getPushConfig.AppMultifactor(3, error.toString(), new java.lang.String[]{"getCertificatePinner", "onError"});
                runLastCounter = (runCounter + 17) % 128;
                final int n = (runCounter + 17) % 2;
            }
        });
        AppPinListener.counter = (AppPinListener.lastCounter + 111) % 128;
        final boolean b = (AppPinListener.lastCounter + 111) % 2 == 0;
        if (b) {
            throw null;
        }
    }

    /**
     * On success the pinner is captured by the Runnable and handed to onSuccess as is; the log
     * records only the method name and outcome tag.
     */
    final void valueOf(final com.fensatia.sdk.CertificatePinner certificatePinner) {
        this.tintBlendMode.AppMultifactor(new Runnable() {
            private static int runCounter = 1;
            private static int runLastCounter;

            @Override
            public final void run() {
                AppPinListener.pinnerCallbackOf(AppPinListener.this).onSuccess(new isRect(AppPinListener.fingerprintListenerOf(AppPinListener.this)), certificatePinner);
                getPushConfig.valueOf("getCertificatePinner", "onSuccess");
                runLastCounter = (runCounter + 43) % 128;
                if ((runCounter + 43) % 2 == 0) {
                    return;
                }
                throw null;
            }
        });
        AppPinListener.lastCounter = (AppPinListener.counter + 31) % 128;
        if ((AppPinListener.counter + 31) % 2 == 0) {
            return;
        }
        throw null;
    }

    static {
        AppPinListener.counter = 1;
        AppPinListener.lastCounter = 0;
    }
}
