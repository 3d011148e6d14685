// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a registered service with its calls to action and attestation.
package com.fensatia.sdk;

import com.fensatia.sdk.attestation.AttestationService;
import com.fensatia.sdk.callstoaction.CallToActionService;
import com.fensatia.sdk.callstoaction.CallToActionServiceCallback;

public class Service {
    private final String serviceId;
    private final String name;
    private final CallToActionService callToActionService = new CallToActionService();
    private final AttestationService attestationService = new AttestationService(this);

    public Service(String serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    public void getCallToActionService(CallToActionServiceCallback callback) {
        callback.onSuccess(this, callToActionService);
    }

    public AttestationService getAttestationService() {
        return attestationService;
    }

    @Override
    public String toString() {
        return "Service{id=" + serviceId + ", name=" + name + "}";
    }
}
