/*
 * Receives the outcome of a device integrity check through one of three callbacks.
 */
package com.soldato.container.Security.snet;

public interface SafetyNetHandler {

    void onDeviceCompromised(SafetyNetResult data);

    void onDeviceVerified();

    void onVerificationError(SafetyNetResult data);
}
