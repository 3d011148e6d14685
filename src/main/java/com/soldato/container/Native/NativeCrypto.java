/*
 * Exposes the native crypto routines as static methods. Each one forwards its arguments unchanged
 * to the matching method on the shared Bridge instance and returns the result as is. No input
 * checks happen here; CryptoWrapper validates its inputs before calling most of these, so direct
 * callers get whatever native code returns for null or empty input.
 */
package com.soldato.container.Native;

import com.soldato.container.DataModels.BytesKeyPair;
import com.soldato.container.DataModels.KeyPair;

public class NativeCrypto {

    /**
     * algorithm is an int; CryptoWrapper passes HmacAlgorithm.ordinal(), so 0 means HmacSHA1, 1
     * HmacSHA256 and 2 HmacSHA512.
     */
    public static byte[] nativePBKDFV2GenerateKey(byte[] password, byte[] salt, int iterCount, int keyLength, int algorithm) {
        return Bridge.getInstance().JNI_PBKDFV2_HAMC_Generate_Key(password, salt, iterCount, keyLength, algorithm);
    }
    public static byte[] nativeRSASign(byte[] msgBytes, byte[] privKey, int privKeyLen) {
        return Bridge.getInstance().JNI_RSA_Sign(msgBytes, privKey, privKeyLen);
    }
    public static KeyPair nativeGenerateRSAKeys() {
        return Bridge.getInstance().JNI_RSA_Generate_Keys();
    }
    public static byte[] nativeSHA256(byte[] data) {
        return Bridge.getInstance().JNI_SHA256(data);
    }
    /**
     * signatureLen and pubKeyLen are expected to equal the array lengths, which is how
     * CryptoWrapper supplies them.
     */
    public static boolean nativeRSAVerifySignature(byte[] msgBytes, byte[] signature, int signatureLen, byte[] pubKey, int pubKeyLen) {
        return Bridge.getInstance().JNI_RSA_Verify_Signature(msgBytes, signature, signatureLen, pubKey, pubKeyLen);
    }
    /**
     * size is not checked here; CryptoWrapper.getRandomBytes filters out values of zero or less.
     */
    public static byte[] nativeRandomBytes(int size) {
        return Bridge.getInstance().JNI_RandomBytes(size);
    }
    public static byte[] nativeGenerateScryptKey(byte[] password, byte[] salt, int n, int r, int p, int keyLength) {
        return Bridge.getInstance().JNI_Generate_Scrypt_Key(password, salt, n, r, p, keyLength);
    }
    public static byte[] nativeAESEncrypt(byte[] plainText, byte[] key, byte[] iv) {
        return Bridge.getInstance().JNI_AES_Encrypt(plainText, key, iv);
    }
    public static byte[] nativeAESDecrypt(byte[] encryptedBytes, byte[] key, byte[] iv) {
        return Bridge.getInstance().JNI_AES_Decrypt(encryptedBytes, key, iv);
    }

    // ECDH functions
    public static BytesKeyPair nativeGenerateECKeys() {
        return Bridge.getInstance().JNI_EC_Generate_Keys();
    }
    public static byte[] nativeECDSASign(byte[] msgBytes, byte[] privKey, int privKeyLen) {
        return Bridge.getInstance().JNI_ECDSA_Sign(msgBytes, privKey, privKeyLen);
    }
    /**
     * CryptoWrapper.deriveECSessionSymKey forwards to this method without any checks.
     */
    public static byte[] nativeDeriveECSessionSymKey(byte[] ownPrivKey, byte[] peerPubKey) {
        return Bridge.getInstance().JNI_EC_Derive_Session_Sym_key(ownPrivKey, peerPubKey);
    }
}
