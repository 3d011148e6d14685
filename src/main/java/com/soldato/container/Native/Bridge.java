/*
 * Declares the JNI entry points of the native layer, grouped into crypto, web certificate pinning,
 * device integrity, HOTP, keystore and threat events. The static wrapper classes in this package
 * (NativeCrypto, NativeDevice, NativeKSWrapper, NativeOTP, NativeWebWrapper) reach these methods
 * through the one instance returned by getInstance. The class keeps no Java state beyond that
 * instance; the work is done by native code bound through JNI. Calling a method with no bound
 * native implementation throws UnsatisfiedLinkError.
 */
package com.soldato.container.Native;

import com.soldato.container.DataModels.BytesKeyPair;
import com.soldato.container.DataModels.DeviceInfo;
import com.soldato.container.DataModels.KeyPair;
import com.soldato.container.threatcenter.SecurityEventAndroid;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * Package-private and final, so only classes in this package can name it; code outside the package
 * goes through the public static wrappers.
 */
final class Bridge {
    /**
     * Stays null until the first getInstance call.
     */
    private static Bridge instance = null;

    /**
     * Native methods here are instance methods, so an object is needed to call them; one is
     * created on the first call and the same one is returned afterwards.
     */
    protected static Bridge getInstance() {
        if (instance == null) {
            instance = new Bridge();
        }
        return instance;
    }

// ====================================================================================================
//                                              CRYPTO
// ====================================================================================================

    /**
     * Derives a key from a password and a salt using PBKDF2 HMAC.
     *
     * @param password    password bytes
     * @param salt        salt bytes
     * @param iterCount   Number of iterations for PBKDF2 HMAC
     * @param keyLength   Number of bytes for output
     * @param algorithm   hash algorithm selection
     * @return            Result of key derivation operation or null
     */
    protected native byte[] JNI_PBKDFV2_HAMC_Generate_Key(byte[] password, byte[] salt, int iterCount, int keyLength, int algorithm);
    /**
     * The returned KeyPair is built in native code; NativeCrypto.nativeGenerateRSAKeys returns it
     * unchanged.
     */
    protected native KeyPair JNI_RSA_Generate_Keys();
    /**
     * Lengths travel separately from the arrays; CryptoWrapper.rsaVerify passes signed.length and
     * key.length.
     */
    protected native boolean JNI_RSA_Verify_Signature(byte[] msgBytes, byte[] signature, int signatureLen, byte[] pubKey, int pubKeyLen);
    /**
     * privKeyLen goes with privKey; CryptoWrapper.rsaSign passes privKey.length after rejecting
     * null or empty keys.
     */
    protected native byte[] JNI_RSA_Sign(byte[] msgBytes, byte[] privKey, int privKeyLen);
    /**
     * CryptoWrapper calls this only after checking for a non-empty plaintext, a 32-byte key and a
     * 16-byte IV.
     */
    protected native byte[] JNI_AES_Encrypt(byte[] plainText, byte[] key, byte[] iv);
    /**
     * CryptoWrapper applies the same 32-byte key and 16-byte IV checks before decrypting.
     */
    protected native byte[] JNI_AES_Decrypt(byte[] encryptedBytes, byte[] key, byte[] iv);
    protected native byte[] JNI_SHA256(byte[] data);
    /**
     * CryptoWrapper.getRandomBytes returns null for sizes of zero or less without reaching this
     * method.
     */
    protected native byte[] JNI_RandomBytes(int size);
    /**
     * Public, unlike most members here; n, r and p are the scrypt cost parameters and are passed
     * through unchanged.
     */
    public native byte[] JNI_Generate_Scrypt_Key(byte[] password, byte[] salt, int n, int r, int p, int keyLength);

    // ECDH functions
    protected native BytesKeyPair JNI_EC_Generate_Keys();
    /**
     * privKeyLen is taken from privKey.length by the callers.
     */
    protected native byte[] JNI_ECDSA_Sign(byte[] msgBytes, byte[] privKey, int privKeyLen);
    /**
     * Takes the local private key and the peer's public key and returns the derived key bytes.
     */
    protected native byte[] JNI_EC_Derive_Session_Sym_key(byte[] ownPrivKey, byte[] peerPubKey);

// ====================================================================================================
//                                              WEB
// ====================================================================================================

    protected native boolean JNI_CheckCertPinning(byte[][] serverCertificates, String hostname);

// ====================================================================================================
//                                              DEVICE
// ====================================================================================================

    protected native DeviceInfo JNI_Get_Device_Info();
    /**
     * NativeDevice.notifySnetStart forwards here.
     */
    protected native void JNI_SafetyNet_Start();
    /**
     * NativeDevice.notifySnetResult passes the boolean result here.
     */
    protected native void JNI_SafetyNet_Result(boolean result);
    /**
     * Public, and no wrapper in this package calls it.
     */
    public native void handleRootedDeviceEvent();
    /**
     * Hands the Java callback object to native code for integrity events.
     */
    protected native void JNI_RegisterDeviceIntegrityCallback(NativeDevice.DeviceIntegrityCallback integrityCallback);

// ====================================================================================================
//                                               OTP
// ====================================================================================================

    protected native int JNI_HOTP_Generate(byte[] key, long counter, int algorithm, int digits);

// ====================================================================================================
//                                              KEYSTORE
// ====================================================================================================

    protected native boolean JNI_KSInit();
    /**
     * The alias names the keystore entry; NativeKSWrapper forwards its arguments unchanged.
     */
    protected native Certificate JNI_KSGetCertificate(String alias);
    /**
     * The password is a char array, passed through as given.
     */
    protected native Key JNI_KSGetKey(String alias, char[] password);
    protected native boolean JNI_KSContainsKey(String alias);
    /**
     * The boolean result reaches callers unchanged through NativeKSWrapper.deleteKey.
     */
    protected native boolean JNI_KSDeleteKey(String alias);

// ====================================================================================================
//                                              THREAT
// ====================================================================================================

    public native Object[] JNI_getAllEventsAndroid();
    /**
     * Takes the typed event array rather than Object[]; NativeDevice.freeEvents wraps it.
     */
    protected native void JNI_freeEventsAndroid(SecurityEventAndroid[] allEvents);
}
