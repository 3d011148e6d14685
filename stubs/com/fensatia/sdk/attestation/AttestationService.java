// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): accepts presence attestations for one service (no vendor server: a request with content succeeds).
package com.fensatia.sdk.attestation;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

public class AttestationService {
    private final Service service;

    public AttestationService(Service service) {
        this.service = service;
    }

    public void presenceAttestationRequest(AttestationRequest request, AttestationCallback callback) {
        if (request.getBytes() == null || request.getBytes().length == 0
                || request.getDescriptor() == null || request.getDescriptor().isEmpty()) {
            callback.onError(service, Error.MALFORMED_PAYLOAD);
        } else {
            callback.onSuccess(service);
        }
    }
}
