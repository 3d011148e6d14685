// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a presence attestation request.
package com.fensatia.sdk.attestation;

public class AttestationRequest {
    private final byte[] bytes;
    private final String descriptor;

    public AttestationRequest(byte[] bytes, String descriptor) {
        this.bytes = bytes;
        this.descriptor = descriptor;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
