// Stand-in for the container's native library (the JNI side of Bridge), bound by Robolectric as a shadow of Bridge.
package com.soldato.container.Native;

import android.os.Build;

import androidkeystore.AndroidKeyStoreProvider;

import com.soldato.container.DataModels.BytesKeyPair;
import com.soldato.container.DataModels.DeviceInfo;
import com.soldato.container.DataModels.KeyPair;
import com.soldato.container.threatcenter.SecurityEventAndroid;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.generators.SCrypt;
import org.bouncycastle.crypto.params.KeyParameter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The native methods of Bridge done with JCA and BouncyCastle. Keys cross as bytes: private keys
 * PKCS#8, public keys X.509. Null answers a failed operation. Listed in robolectric.properties.
 */
@Implements(className = "com.soldato.container.Native.Bridge", isInAndroidSdk = false)
public class ShadowBridge {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
    private static final Map<String, List<String>> PINS = new HashMap<>();
    private static final List<SecurityEventAndroid> EVENTS = new ArrayList<>();
    private static NativeDevice.DeviceIntegrityCallback integrityCallback;

    /**
     * Pins a host: its chain must then hold a certificate whose public key's SHA-256 (Base64) is
     * in the list. Hosts without pins pass.
     */
    public static synchronized void setPins(String hostname, String... spkiSha256Base64) {
        PINS.put(hostname, Arrays.asList(spkiSha256Base64));
    }

    private static Digest digest(int algorithm) {
        return algorithm == 1 ? new SHA256Digest() : algorithm == 2 ? new SHA512Digest() : new SHA1Digest();
    }

    private static PrivateKey privateKey(String algorithm, byte[] encoded, int length) throws GeneralSecurityException {
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(encoded, length)));
    }

    private static PublicKey publicKey(String algorithm, byte[] encoded, int length) throws GeneralSecurityException {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Arrays.copyOf(encoded, length)));
    }

    private static byte[] sign(String algorithm, PrivateKey key, byte[] message) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(message);
        return signature.sign();
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // CRYPTO

    @Implementation
    protected byte[] JNI_PBKDFV2_HAMC_Generate_Key(byte[] password, byte[] salt, int iterCount, int keyLength, int algorithm) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest(algorithm));
        generator.init(password, salt, iterCount);
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }

    @Implementation
    protected KeyPair JNI_RSA_Generate_Keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            java.security.KeyPair pair = generator.generateKeyPair();
            return new KeyPair(pair.getPrivate().getEncoded(), pair.getPublic().getEncoded());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected boolean JNI_RSA_Verify_Signature(byte[] msgBytes, byte[] signature, int signatureLen, byte[] pubKey, int pubKeyLen) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey("RSA", pubKey, pubKeyLen));
            verifier.update(msgBytes);
            return verifier.verify(Arrays.copyOf(signature, signatureLen));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Implementation
    protected byte[] JNI_RSA_Sign(byte[] msgBytes, byte[] privKey, int privKeyLen) {
        try {
            return sign("SHA256withRSA", privateKey("RSA", privKey, privKeyLen), msgBytes);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected byte[] JNI_AES_Encrypt(byte[] plainText, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, plainText, key, iv);
    }

    @Implementation
    protected byte[] JNI_AES_Decrypt(byte[] encryptedBytes, byte[] key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, encryptedBytes, key, iv);
    }

    @Implementation
    protected byte[] JNI_SHA256(byte[] data) {
        return sha256(data);
    }

    @Implementation
    protected byte[] JNI_RandomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    @Implementation
    public byte[] JNI_Generate_Scrypt_Key(byte[] password, byte[] salt, int n, int r, int p, int keyLength) {
        return SCrypt.generate(password, salt, n, r, p, keyLength);
    }

    @Implementation
    protected BytesKeyPair JNI_EC_Generate_Keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            java.security.KeyPair pair = generator.generateKeyPair();
            return new BytesKeyPair(pair.getPrivate().getEncoded(), pair.getPublic().getEncoded());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected byte[] JNI_ECDSA_Sign(byte[] msgBytes, byte[] privKey, int privKeyLen) {
        try {
            return sign("SHA256withECDSA", privateKey("EC", privKey, privKeyLen), msgBytes);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** ECDH: the 32-byte shared secret of the own private key and the peer's public key. */
    @Implementation
    protected byte[] JNI_EC_Derive_Session_Sym_key(byte[] ownPrivKey, byte[] peerPubKey) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(privateKey("EC", ownPrivKey, ownPrivKey.length));
            agreement.doPhase(publicKey("EC", peerPubKey, peerPubKey.length), true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    // WEB

    @Implementation
    protected boolean JNI_CheckCertPinning(byte[][] serverCertificates, String hostname) {
        List<String> pins;
        synchronized (ShadowBridge.class) {
            pins = PINS.get(hostname);
        }
        if (pins == null) {
            return true;
        }
        if (serverCertificates == null) {
            return false;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (byte[] der : serverCertificates) {
                PublicKey key = factory.generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
                if (pins.contains(Base64.getEncoder().encodeToString(sha256(key.getEncoded())))) {
                    return true;
                }
            }
        } catch (CertificateException e) {
            return false;
        }
        return false;
    }

    // DEVICE

    @Implementation
    protected DeviceInfo JNI_Get_Device_Info() {
        boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
        for (String path : SU_PATHS) {
            rooted |= new File(path).exists();
        }
        boolean emulated = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
        String fields = String.join("|", Build.FINGERPRINT, Build.BOARD, Build.BRAND, Build.DEVICE,
                Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : sha256(fields.getBytes(StandardCharsets.UTF_8))) {
            fingerprint.append(String.format("%02x", b));
        }
        if (rooted) {
            raise(new SecurityEventAndroid("Device is rooted", false, 2));
        }
        return new DeviceInfo(Build.VERSION.SDK_INT, rooted, emulated, fingerprint.toString());
    }

    @Implementation
    protected void JNI_SafetyNet_Start() {
    }

    @Implementation
    protected void JNI_SafetyNet_Result(boolean result) {
        if (!result) {
            raise(new SecurityEventAndroid("Device integrity check failed", false, 1));
        }
    }

    @Implementation
    public void handleRootedDeviceEvent() {
        raise(new SecurityEventAndroid("Device is rooted", false, 2));
    }

    @Implementation
    protected void JNI_RegisterDeviceIntegrityCallback(NativeDevice.DeviceIntegrityCallback callback) {
        integrityCallback = callback;
    }

    private static void raise(SecurityEventAndroid event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        if (integrityCallback != null) {
            integrityCallback.onIntegrityCheck(event);
        }
    }

    // OTP

    /** HOTP (RFC 4226): HMAC of the 8-byte counter, dynamic truncation, modulo 10^digits. */
    @Implementation
    protected int JNI_HOTP_Generate(byte[] key, long counter, int algorithm, int digits) {
        try {
            String name = algorithm == 1 ? "HmacSHA256" : algorithm == 2 ? "HmacSHA512" : "HmacSHA1";
            Mac mac = Mac.getInstance(name);
            mac.init(new SecretKeySpec(key, name));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return (int) (binary % (long) Math.pow(10, digits));
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    // KEYSTORE

    private static KeyStore keyStore() throws KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStoreProvider.NAME);
        try {
            keyStore.load(null);
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
        return keyStore;
    }

    /** Installs the device keystore (it comes with the device) and opens it. */
    @Implementation
    protected boolean JNI_KSInit() {
        AndroidKeyStoreProvider.install();
        try {
            keyStore();
            return true;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    @Implementation
    protected Certificate JNI_KSGetCertificate(String alias) throws KeyStoreException {
        return keyStore().getCertificate(alias);
    }

    @Implementation
    protected Key JNI_KSGetKey(String alias, char[] password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        return keyStore().getKey(alias, password);
    }

    @Implementation
    protected boolean JNI_KSContainsKey(String alias) throws KeyStoreException {
        return keyStore().containsAlias(alias);
    }

    @Implementation
    protected boolean JNI_KSDeleteKey(String alias) throws KeyStoreException {
        keyStore().deleteEntry(alias);
        return true;
    }

    // THREAT

    @Implementation
    public Object[] JNI_getAllEventsAndroid() {
        synchronized (EVENTS) {
            return EVENTS.toArray(new SecurityEventAndroid[0]);
        }
    }

    @Implementation
    protected void JNI_freeEventsAndroid(SecurityEventAndroid[] allEvents) {
        synchronized (EVENTS) {
            EVENTS.removeAll(Arrays.asList(allEvents));
        }
    }
}
