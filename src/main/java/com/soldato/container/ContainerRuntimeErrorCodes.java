/*
 * Fixed catalogue of container runtime errors, each a ContainerError pairing a numeric id with its
 * message.
 */
package com.soldato.container;

import com.soldato.container.DataModels.ContainerError;

/**
 * Errors of the container's own operations (KeystoreErrorCodes holds those of the keystore).
 */
public class ContainerRuntimeErrorCodes {

    /**
     * Ids run from 0 to 5 in declaration order; the six objects are created once, when the class
     * is first loaded.
     */
    public static final ContainerError
        CTX_EXTRACT                       = new ContainerError(0, "Failed to obtain main app Context"),
        INTERNAL_KEYSTORE_WRAPPER         = new ContainerError(1, "Internal KeystoreWrapper is not initialized"),
        DATA_ENC                          = new ContainerError(2, "Data encryption failed"),
        DATA_DEC                          = new ContainerError(3, "Data decryption failed"),
        PREF_WRITE                        = new ContainerError(4, "Failed to write preferences"),
        WEBSOCKET_CERTIFICATE_PIN_FAILURE = new ContainerError(5, "WebSocket certificate pinning failed");
}
