/*
 * Static keystore operations forwarded to native code through Bridge: init, certificate and key
 * lookup by alias, an existence check and deletion.
 */
package com.soldato.container.Native;

import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

public class NativeKSWrapper {

    public static boolean init() {
        return Bridge.getInstance().JNI_KSInit();
    }

    public static Certificate getCertificate(String alias) throws KeyStoreException  {
        return Bridge.getInstance().JNI_KSGetCertificate(alias);
    }

    /**
     * The Bridge native methods declare no checked exceptions, but JNI code can throw any
     * exception; these throws clauses let callers catch KeyStoreException and the others by type.
     */
    public static Key getKey(String alias, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        return Bridge.getInstance().JNI_KSGetKey(alias, password);
    }

    public static boolean containsKey(String alias) throws KeyStoreException {
        return Bridge.getInstance().JNI_KSContainsKey(alias);
    }

    public static boolean deleteKey(String alias) throws KeyStoreException {
        return Bridge.getInstance().JNI_KSDeleteKey(alias);
    }
}
