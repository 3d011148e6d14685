// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): limits of a new app PIN.
package com.fensatia.sdk;

public class PinConstraints {
    private final int minLength;
    private final int maxLength;

    public PinConstraints(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
