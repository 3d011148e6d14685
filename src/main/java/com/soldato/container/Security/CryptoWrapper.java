package com.soldato.container.Security;

import com.soldato.container.DataModels.BytesKeyPair;
import com.soldato.container.DataModels.KeyPair;
import com.soldato.container.Native.NativeCrypto;
import com.soldato.container.threatcenter.HandlingStrategy;
import com.soldato.container.threatcenter.InternalThreatEvent;
import com.soldato.container.threatcenter.SeverityLevel;
import com.soldato.container.threatcenter.ThreatCenter;
import com.soldato.container.threatcenter.ThreatType;

public class CryptoWrapper {

    /**
     * Sizes in bytes; a 32-byte key means AES-256. encryptAes and decryptAes reject any other key
     * or IV length.
     */
    public static final int AES_CBC_IV_SIZE   = 16;
    public static final int AES_CBC_KEY_SIZE  = 32;

    /**
     * scrypt defaults. N must be a power of two (16384 = 2^14); memory is about 128*N*r =
     * 128*16384*8 = 16 MiB.
     */
    public static final int SCRYPT_N                    = 16384;
    public static final int SCRYPT_R                    = 8;
    public static final int SCRYPT_P                    = 1;
    public static final int SCRYPT_RESULT_KEY_LENGTH    = 64;

    /**
     * Input-validation failures (input true) are MEDIUM, others HIGH; every call here passes true.
     * The event carries a millisecond timestamp string and the description bytes.
     */
    private void publishThreatEvent(String description, ThreatType type, boolean input) {
        SeverityLevel severity = input ? SeverityLevel.MEDIUM : SeverityLevel.HIGH;
        InternalThreatEvent event = new InternalThreatEvent(type, severity, description,
                System.currentTimeMillis() + "", description.getBytes(),
                HandlingStrategy.REPORT
        );
        new ThreatCenter().publish(event);
    }

    /**
     * Generate PBKDF2 key (using HMAC algorithm)
     * @param passwd - password
     * @param saltBytes - salt
     * @param iterationCount - the number of iterations to transform the password into the key
     * @param desiredKeyLenInBytes - the requested key length, in bytes
     * @param algorithm - hash algorithm id. if null, sha1 is used.
     * @return generated key
     */
    public byte[] pbkdfv2GenerateKey(byte[] passwd, byte[] saltBytes, int iterationCount, int desiredKeyLenInBytes, HmacAlgorithm algorithm) {

        // Null or empty password or salt returns null without a threat event, unlike the hash and
        // AES checks.
        if (passwd == null || saltBytes == null || passwd.length == 0 || saltBytes.length == 0) {
            return null;
        }
        // The fallback must come before ordinal() is called, which would throw
        // NullPointerException on null.
        if (algorithm == null) {
            algorithm = HmacAlgorithm.HmacSHA1;
        }
        // desiredKeyLenInBytes is not checked and goes to native as given.
        if (iterationCount <= 0) {
            return null;
        }

        byte[] key = NativeCrypto.nativePBKDFV2GenerateKey(passwd, saltBytes, iterationCount, desiredKeyLenInBytes, algorithm.ordinal());

        return key;
    }

    /**
     * Generates SCRYPT key with pre-defined N, R, P parameters
     */
    public byte[] generateScryptKey(byte[] password, byte[] saltBytes) {
        // Uses N 16384, r 8, p 1 and a 64-byte result.
        return generateScryptKey(password, saltBytes, SCRYPT_N, SCRYPT_R, SCRYPT_P, SCRYPT_RESULT_KEY_LENGTH);
    }

    /**
     * Generates SCRYPT key with pre-defined N, R, P parameters
     * and provided key length
     */
    public byte[] generateScryptKey(byte[] password, byte[] saltBytes, int keyLen) {
        return generateScryptKey(password, saltBytes, SCRYPT_N, SCRYPT_R, SCRYPT_P, keyLen);
    }

    /**
     * Generates SCRYPT key with provided parameters
     */
    public byte[] generateScryptKey(byte[] password, byte[] saltBytes, int n, int r, int p, int keyLen) {
        return NativeCrypto.nativeGenerateScryptKey(password, saltBytes, n, r, p, keyLen);
    }

    public KeyPair generateKeyPair() {
        return NativeCrypto.nativeGenerateRSAKeys();
    }

    /**
     * @param plaintext - plain text to hash and verify against
     * @param signed - signature is signed against plaintext hash; thus a new hash needed
     * @param key - public key used to decrypt signature and extract hash
     * @return true if plaintext and public key verify signature; false otherwise
     */
    public boolean rsaVerify(byte[] plaintext, byte[] signed, byte[] key) {
        // An empty plaintext is still passed on, unlike rsaSign, which rejects it.
        if (plaintext == null || signed == null ||
                signed.length == 0 || key == null ||
                key.length == 0) return false;

        return NativeCrypto.nativeRSAVerifySignature(plaintext, signed, signed.length, key, key.length);
    }

    /**
     * @param plaintext - source data to be signed
     * @param privKey - private key used to sign
     * @return signature bytes or null
     */
    public byte[] rsaSign(byte[] plaintext, byte[] privKey) {
        if (plaintext == null || plaintext.length == 0 || privKey == null || privKey.length == 0)
            return null;

        return NativeCrypto.nativeRSASign(plaintext, privKey, privKey.length);
    }

    /**
     * Return a SHA-256 hash of the data argument
     * @param data data to hash
     * @return a SHA-256 hash of the data argument or null
     */
    public byte[] getSHA256Hash(byte[] data) {
        // Empty input is rejected and reported, so the hash of zero bytes can't be obtained here.
        if (data == null || data.length == 0) {
            publishThreatEvent("SHA-256 hash input validation failed", ThreatType.DATA_SECURITY, true);
            return null;
        }
        return NativeCrypto.nativeSHA256(data);
    }

    /**
     * Generate sequence of random bytes
     * @param rLen - number of bytes to generate
     * @return generated array of bytes or null
     */
    public byte[] getRandomBytes(int rLen) {
        // Zero or negative length returns null rather than an empty array.
        if (rLen <= 0) {
            return null;
        }
        return NativeCrypto.nativeRandomBytes(rLen);
    }

    /**
     * Encrypt plaintext using AES256-CBC
     * @param plaintext - raw data to encrypt
     * @param key - key used to encrypt
     * @param iv - initialization vector
     * @return cipher bytes or null if inputs are invalid or the underlying operation failed
     */
    public byte[] encryptAes(byte[] plaintext, byte[] key, byte[] iv) {
        // Only empty plaintext publishes a threat event; a wrong key or IV length returns null
        // silently.
        if (plaintext == null || plaintext.length == 0) {
            publishThreatEvent("AES encryption input validation failed", ThreatType.DATA_SECURITY, true);
            return null;
        }
        if (key == null || key.length != AES_CBC_KEY_SIZE || iv == null || iv.length != AES_CBC_IV_SIZE) {
            return null;
        }

        return NativeCrypto.nativeAESEncrypt(plaintext, key, iv);
    }

    /**
     * Decrypt ciphertext using AES256-CBC
     * @param cipher_text - ciphertext to decrypt
     * @param key - key used to decrypt
     * @param iv - initialization vector
     * @return plain bytes or null if inputs are invalid or the underlying operation failed
     */
    public byte[] decryptAes(byte[] cipher_text, byte[] key, byte[] iv) {
        // Same checks as encryptAes; the ciphertext length is not checked against the 16-byte
        // block size here.
        if (cipher_text == null || cipher_text.length == 0) {
            publishThreatEvent("AES decryption input validation failed", ThreatType.DATA_SECURITY, true);
            return null;
        }
        if (key == null || key.length != AES_CBC_KEY_SIZE || iv == null || iv.length != AES_CBC_IV_SIZE) {
            return null;
        }
        return NativeCrypto.nativeAESDecrypt(cipher_text, key, iv);
    }

    // ECC
    public BytesKeyPair generateECKeyPair() {
        return NativeCrypto.nativeGenerateECKeys();
    }

    /**
     * No argument checks; both keys go straight to native code.
     */
    public byte[] deriveECSessionSymKey(byte[] ownPrivKey, byte[] peerPubKey) {
        return NativeCrypto.nativeDeriveECSessionSymKey(ownPrivKey, peerPubKey);
    }

    public byte[] ecdsaSign(byte[] plainText, byte[] privKey) {
        // privKey must be non-null, since its length is read before the native call.
        return NativeCrypto.nativeECDSASign(plainText, privKey, privKey.length);
    }
}
