/*
 * Encodes each certificate of the chain to its DER bytes, in chain order, and passes them with the
 * host name to a native pinning check whose answer is returned.
 */
package com.soldato.container.Transport;

import com.soldato.container.Native.NativeWebWrapper;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

abstract class AbstractWebWrapper {
    protected boolean checkCertificatePinning(Certificate[] certs, String urlHost) throws CertificateEncodingException {
        byte[][] derCerts = new byte[certs.length][];
        for (int i = 0; i < certs.length; ++i) {
            derCerts[i] = certs[i].getEncoded();
        }
        return NativeWebWrapper.nativeCheckCertificatePinning(derCerts, urlHost);
    }
}
