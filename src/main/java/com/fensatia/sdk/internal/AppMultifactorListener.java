/*
 * Coordinates auth requests and their answers on top of the connection object held in menu.
 * getAuthId(setNotifyListener) checks menu.values() first. When that is false it asks to connect,
 * and ConnectListener repeats the same call on success; when true it runs an onStart job.
 * valueOf(s, onUpdate) either posts work to tintBlendMode that builds an isRect and passes it to
 * focusable, or selects the first "positive" button and posts the answer to blendMode. The answer
 * paths build an onRegister from collaborators stored at construction and run the job returned by
 * the FingerprintListener's AppMultifactor().getAuthId.
 */
package com.fensatia.sdk.internal;

import java.util.Iterator;

final class AppMultifactorListener implements DeferrableAuthListener.getCategory {
    private final registerForContextMenu menu;
    private final getForegroundTintBlendMode blendMode;
    private final setForegroundTintBlendMode tintBlendMode;
    private final setSafetyNetApiKey apiKey;
    private final Notify notify;
    private final getVersion version;
    private final onDisconnected disconnected;
    private final getFocusable focusable;
    // Bookkeeping counters updated on every call; the parity of each step is what the branches test.
    private static int counter = 1;
    private static int lastCounter = 0;

    /**
     * Static accessor that lets the anonymous Runnables below read the private focusable field of
     * the enclosing instance.
     */
    static getFocusable focusableOf(final AppMultifactorListener listener) {
        final int base = lastCounter;
        counter = (base + 57) % 128;
        final int n = (base + 57) % 2;
        final getFocusable focusable = listener.focusable;
        counter = (base + 9) % 128;
        if ((base + 9) % 2 == 0) {
            final int unused = 70 / 0;
        }
        return focusable;
    }

    /**
     * Static accessor through which the anonymous Runnables reach the connection object in menu.
     */
    static registerForContextMenu menuOf(final AppMultifactorListener listener) {
        final int next = counter = (lastCounter + 121) % 128;
        final int n = (lastCounter + 121) % 2;
        final registerForContextMenu menu = listener.menu;
        lastCounter = (next + 11) % 128;
        final int n2 = (next + 11) % 2;
        return menu;
    }

    /**
     * All eight collaborators are stored as given; apiKey, notify, version and disconnected are
     * only forwarded into onOfflineAuthReceived and onRegister when an answer is built.
     */
    AppMultifactorListener(final registerForContextMenu menu, final getForegroundTintBlendMode blendMode, final setForegroundTintBlendMode setForegroundTintBlendMode, final setSafetyNetApiKey setSafetyNetApiKey, final Notify notify, final getVersion version, final onDisconnected onDisconnected, final getFocusable getFocusable) {
        this.menu = menu;
        this.blendMode = blendMode;
        this.tintBlendMode = setForegroundTintBlendMode;
        this.apiKey = setSafetyNetApiKey;
        this.notify = notify;
        this.version = version;
        this.disconnected = onDisconnected;
        this.focusable = getFocusable;
    }

    /**
     * When menu.values() is true the onStart job runs at once. Otherwise a connect is requested
     * with a ConnectListener that calls this method again on success, so the connection check runs
     * a second time before onStart.
     */
    @Override
    public final void getAuthId(final setNotifyListener setNotifyListener) {
        final int step = lastCounter + 27;
        counter = step % 128;
        final boolean connected;
        if (step % 2 == 0) {
            connected = this.menu.values();
            final int unused = 40 / 0;
        } else {
            connected = this.menu.values();
        }
        if (connected) {
            lastCounter = (counter + 79) % 128;
            final int n = (counter + 79) % 2;
            this.values(setNotifyListener);
            return;
        }
        // Not connected yet: connect first, then retry once the connection succeeds.
        this.menu.valueOf(com.fensatia.sdk.ConnectionContext.Action.CONNECTING, com.fensatia.sdk.ConnectionContext.Event.CONNECT_CALLED, new ConnectListener(setNotifyListener, this));
    }

    /**
     * Looks up the FingerprintListener for s through menu, wraps it with the caller's
     * getConstraints in an onOtpUpdated, and runs the resulting job synchronously on the calling
     * thread.
     */
    @Override
    public final void AppMultifactor(final java.lang.String s, final getConstraints getConstraints) {
        final FingerprintListener valueOf = this.menu.valueOf(s);
        valueOf.AppMultifactor().getAuthId(new onOtpUpdated(valueOf, getConstraints)).run();
        lastCounter = (counter + 85) % 128;
        final boolean b = (counter + 85) % 2 != 0;
        if (b) {
            throw null;
        }
    }

    /**
     * When AuthCategory$Companion() is false, the update is shown through focusable on the
     * tintBlendMode executor. When it is true, the code below answers it without showing it.
     */
    @Override
    public final void valueOf(final java.lang.String s, final onUpdate onUpdate) {
        if (!onUpdate.AuthCategory$Companion()) {
            this.tintBlendMode.AppMultifactor(new Runnable() {
                private static int runCounter;
                private static int runLastCounter = 1;

                @Override
                public final void run() {
                    // s is resolved through menu when the Runnable runs on the executor, not when
                    // valueOf is called.
                    final isRect isRect = new isRect(AppMultifactorListener.menuOf(AppMultifactorListener.this).valueOf(s));
                    AppMultifactorListener.focusableOf(AppMultifactorListener.this).getChallenge(isRect, onUpdate);
                    runLastCounter = (runCounter + 77) % 128;
                    int n = (runCounter + 77) % 2;
                }
            });
            return;
        }
        // Suppressed auth: pick the first positive button and answer it in the background.
        final Iterator<com.fensatia.sdk.Button> iterator = onUpdate.getButtons().iterator();
        while (iterator.hasNext()) {
            final com.fensatia.sdk.Button button = iterator.next();
            // The role match is exact and case-sensitive. Only the first positive button is
            // selected. If no button has that role, nothing is selected but the answer is still
            // sent below.
            if (!button.getRole().equals("positive")) {
                lastCounter = (counter + 41) % 128;
                final int n = (counter + 41) % 2;
                continue;
            }
            final int selectStep = counter + 53;
            lastCounter = selectStep % 128;
            button.select();
            if (selectStep % 2 != 0) {
                final int unused = 64 / 0;
            }
            break;
        }
        // The answer goes out on blendMode, a different executor from the display path, and passes
        // the same onUpdate whose button was just selected to menu.valueOf.
        this.blendMode.AppMultifactor(new Runnable() {
            private static int runCounter = 1;
            private static int runLastCounter;

            @Override
            public final void run() {
                AppMultifactorListener.menuOf(AppMultifactorListener.this).valueOf(onUpdate, new com.fensatia.sdk.callback.AuthAnswerCallback() {
                    private static int callbackCounter = 1;
                    private static int callbackLastCounter;

                    // A failed answer is only logged, at level 5 with the error text; nothing is
                    // reported back to the caller of valueOf.
                    @Override
                    public final void onError(final com.fensatia.sdk.Service service, final com.fensatia.sdk.Error error, final com.fensatia.sdk.Auth auth) {
                        final int step = callbackLastCounter + 17;
                        callbackCounter = step % 128;
                        if (step % 2 != 0) {
                            getPushConfig.AppMultifactor(5, error.toString(), new java.lang.String[]{"Could not send suppressed auth answer", "onError"});
                        } else {
                            final java.lang.String message = error.toString();
                            final java.lang.String[] tags = new java.lang.String[4];
                            tags[0] = "Could not send suppressed auth answer";
                            tags[0] = "onError";
                            getPushConfig.AppMultifactor(5, message, tags);
                        }
                    }

                    @Override
                    public final void onSuccess(final com.fensatia.sdk.Service service, final com.fensatia.sdk.Auth auth) {
                        final int step = callbackCounter + 81;
                        callbackLastCounter = step % 128;
                        if (step % 2 == 0) {
                            return;
                        }
                        throw null;
                    }
                });
                final int step = runLastCounter + 43;
                runCounter = step % 128;
                if (step % 2 == 0) {
                    final int unused = 55 / 0;
                }
            }
        });
    }

    /**
     * Builds the same onRegister as the answer path below but does not run it; the given error is
     * passed to it directly through getAuthId(error).
     */
    @Override
    public final void getChallenge(final onUpdate onUpdate, final getPushConfigService getPushConfigService, final com.fensatia.sdk.callback.AuthAnswerCallback authAnswerCallback, final com.fensatia.sdk.Error error) {
        counter = (lastCounter + 39) % 128;
        final int n = (lastCounter + 39) % 2;
        this.values(onUpdate, getPushConfigService, authAnswerCallback).getAuthId(error);
        counter = (lastCounter + 57) % 128;
        final int n2 = (lastCounter + 57) % 2;
    }

    /**
     * Fetches the update's FingerprintListener, builds an onRegister for it and runs the resulting
     * job synchronously on the calling thread.
     */
    @Override
    public final void getAuthId(final onUpdate onUpdate, final getPushConfigService getPushConfigService, final com.fensatia.sdk.callback.AuthAnswerCallback authAnswerCallback) {
        final int step = lastCounter + 119;
        counter = step % 128;
        final FingerprintListener authId = onUpdate.getAuthId();
        final onRegister register = this.values(onUpdate, getPushConfigService, authAnswerCallback);
        authId.AppMultifactor().getAuthId(register).run();
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Shared by both answer paths. Each call makes a fresh onOfflineAuthReceived from the
     * listener's title plus notify and version, then a fresh onRegister combining the update,
     * status, callback and stored collaborators.
     */
    private onRegister values(final onUpdate onUpdate, final getPushConfigService getPushConfigService, final com.fensatia.sdk.callback.AuthAnswerCallback authAnswerCallback) {
        final FingerprintListener authId = onUpdate.getAuthId();
        final onOfflineAuthReceived onOfflineAuthReceived = new onOfflineAuthReceived(authId.getTitle(), this.notify, this.version);
        final onRegister onRegister = new onRegister(authId, authAnswerCallback, onUpdate, getPushConfigService, this.apiKey, onOfflineAuthReceived, this.tintBlendMode, this.disconnected);
        counter = (lastCounter + 91) % 128;
        if ((lastCounter + 91) % 2 == 0) {
            final int unused = 3 / 0;
        }
        return onRegister;
    }

    /**
     * Runs onStart with the connection and listener on the calling thread; reached only after
     * menu.values() has returned true.
     */
    private void values(final setNotifyListener setNotifyListener) {
        new onStart(this.menu, setNotifyListener).run();
        counter = (lastCounter + 23) % 128;
        if ((lastCounter + 23) % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Connect callback created by getAuthId; it keeps the original listener and the outer instance
     * so a successful connect can repeat the request.
     */
    final class ConnectListener implements com.fensatia.sdk.callback.ConnectCallback
    {
        private static int connectCounter = 1;
        private static int connectLastCounter;
        private final setNotifyListener notifyListener;
        private final AppMultifactorListener outer;

        ConnectListener(final setNotifyListener notifyListener, final AppMultifactorListener outer) {
            this.notifyListener = notifyListener;
            this.outer = outer;
        }

        @Override
        public final void onSuccess() {
            final int step = ConnectListener.connectCounter + 43;
            ConnectListener.connectLastCounter = step % 128;
            // Retries through the public entry point, so the connection is checked again rather
            // than assumed.
            this.outer.getAuthId(this.notifyListener);
            if (step % 2 != 0) {
                throw null;
            }
        }

        @Override
        public final void onError(final com.fensatia.sdk.Error error) {
            ConnectListener.connectLastCounter = (ConnectListener.connectCounter + 57) % 128;
            final int n = (ConnectListener.connectCounter + 57) % 2;
            // A failed connect is only logged; notifyListener is not called here, so the request
            // goes no further.
            getPushConfig.AppMultifactor(5, error.toString(), new java.lang.String[]{"Could not connect to EMR", "onError"});
            ConnectListener.connectLastCounter = (ConnectListener.connectCounter + 65) % 128;
            final int n2 = (ConnectListener.connectCounter + 65) % 2;
        }
    }
}
