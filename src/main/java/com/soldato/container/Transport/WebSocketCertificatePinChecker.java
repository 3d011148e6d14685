package com.soldato.container.Transport;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * Allows to hook up the native implementation to the WebSocket implementation SSL handshake
 * to support internal certificate pinning
 */
public interface WebSocketCertificatePinChecker {
    /**
     * Returns false to reject the server chain. Encoding failures propagate as
     * CertificateEncodingException rather than returning false.
     */
    boolean checkCertificatePinning(Certificate[] certificateChain) throws CertificateEncodingException;
}
