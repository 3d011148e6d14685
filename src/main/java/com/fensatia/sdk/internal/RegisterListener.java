/*
 * Wraps a setUserResponse given at construction and passes it to the static
 * getChallenge.getChallenge call through the private getChallenge helper, which turns an
 * AttestationService exception into null. getAuthId() returns that helper's result, and e_ reports
 * whether it was non-null. valueOf returns the class object. getAuthId(Error) sends
 * OPERATION_NOT_SUPPORTED to getTitle and every other error to AppMultifactor.valueOf and the
 * superclass handler. Each method first advances the two static counters shared by all instances,
 * so the order of calls across instances decides which branch runs.
 */
package com.fensatia.sdk.internal;

class RegisterListener extends OtpListener {
    private static int authCounter;
    static final java.lang.Object classToken;
    private static int nameCounter;
    private setUserResponse userResponse;

    // The rolling counters only select control paths; the paths taken on the other parity end in a NullPointerException.
    static {
        nameCounter = 1;
        classToken = RegisterListener.class;
        int i = (authCounter + 47) % 128;
        nameCounter = i;
        int i2 = i % 2;
    }

    public RegisterListener(FingerprintListener fingerprintListener, setUserResponse response) {
        super(fingerprintListener);
        userResponse = response;
        // Runs only after userResponse is assigned, so anything reached from here already sees the
        // response.
        getText();
    }

    @Override
    public final java.lang.Object getAuthId() {
        int i = (nameCounter + 23) % 128;
        authCounter = i;
        // An even counter returns the challenge result. An odd one discards it and ends in the
        // throw.
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            return getChallenge();
        }
        getChallenge();
        throw null;
    }

    @Override
    public final java.lang.Object valueOf() {
        int i = (nameCounter + 73) % 128;
        authCounter = i;
        int i2 = i % 2;
        java.lang.Object obj = classToken;
        int i3 = (i + 7) % 128;
        nameCounter = i3;
        int i4 = i3 % 2;
        return obj;
    }

    @Override
    final boolean d_() {
        int i = (authCounter + 1) % 128;
        nameCounter = i;
        // Returns the parity of the updated counter. For example, authCounter 0 gives 1, which is
        // odd, so the result is true.
        return !(i % 2 == 0);
    }

    @Override
    final void getAuthId(com.fensatia.sdk.Error error) {
        // The '6' and '8' characters only encode whether error equals OPERATION_NOT_SUPPORTED. Any
        // other value, null included, takes the first branch.
        if ((error == com.fensatia.sdk.Error.OPERATION_NOT_SUPPORTED ? '6' : '8') != '6') {
            AppMultifactor.valueOf();
            super.getAuthId(error);
            int i = (authCounter + 77) % 128;
            nameCounter = i;
            i %= 2;
            return;
        }
        int i2 = (nameCounter + 65) % 128;
        authCounter = i2;
        i2 %= 2;
        getTitle();
    }

    private java.lang.Object getChallenge() {
        int i = (authCounter + 103) % 128;
        nameCounter = i;
        // An odd counter returns the call's result. An even one discards it and then fails with a
        // NullPointerException. In either case an AttestationService exception from the call
        // yields null instead.
        boolean returnResult = i % 2 != 0;
        try {
            if (returnResult) {
                return getChallenge.getChallenge(userResponse);
            }
            getChallenge.getChallenge(userResponse);
        } catch (AttestationService e) {
            return null;
        }
        java.lang.Object obj = null;
        obj.hashCode();
        throw null;
    }

    @Override
    final boolean e_() {
        int i = (authCounter + 111) % 128;
        nameCounter = i;
        // On an odd counter, a non-null challenge gives true. Otherwise a further counter step
        // picks false (even) or an exception (odd). An even first counter always ends in an
        // exception.
        if ((i % 2 == 0 ? 29 : 26) != 29) {
            if (getChallenge() != null) {
                return true;
            }
            int i2 = (nameCounter + 95) % 128;
            authCounter = i2;
            if ((i2 % 2 != 0 ? 10 : 35) != 10) {
                return false;
            }
            java.lang.Object obj = null;
            obj.hashCode();
            throw null;
        }
        getChallenge();
        java.lang.Object obj = null;
        obj.hashCode();
        throw null;
    }
}
