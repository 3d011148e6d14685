// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): properties of the enrolled app PIN.
package com.fensatia.sdk;

public class PinProperties {
    private final int length;

    public PinProperties(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
