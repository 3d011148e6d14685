// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a one-time password.
package com.fensatia.sdk;

public class Otp {
    private final String value;
    private final long expiresInMillis;
    private final int timestepSeconds;
    private final boolean pinEnabled;

    public Otp(String value, long expiresInMillis, int timestepSeconds, boolean pinEnabled) {
        this.value = value;
        this.expiresInMillis = expiresInMillis;
        this.timestepSeconds = timestepSeconds;
        this.pinEnabled = pinEnabled;
    }

    public String getValue() {
        return value;
    }

    public long expiresInMillis() {
        return expiresInMillis;
    }

    public int getTimestepSeconds() {
        return timestepSeconds;
    }

    public boolean isPinEnabled() {
        return pinEnabled;
    }
}
