/*
 * Forwards certificate-pinning checks to native code, passing a hostname and its server
 * certificates as byte arrays.
 */
package com.soldato.container.Native;

public class NativeWebWrapper {

    public static boolean nativeCheckCertificatePinning(byte[][] serverCertificates, String hostname) {
        return Bridge.getInstance().JNI_CheckCertPinning(serverCertificates, hostname);
    }
}
