/*
 * Keeps the keystore in a static field loaded by init, which must run before encryptData or
 * decryptData. encryptData creates the alias's AES-256 key on first use and lets the cipher choose
 * a fresh IV; decryptData splits that IV back off and checks the GCM tag. Failures surface as
 * IllegalStateException.
 */
package meldetec.acuity.cordova.plugins.analytics.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts short secrets with an AES/GCM key that stays in the Android keystore under the given
 * alias. Encrypted values are Base64 text of the IV followed by the cipher text.
 */
public class KeyStoreManager {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12-byte IV and 128-bit tag; decryptData reads back exactly these sizes, so they must match
     * what encryption wrote.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;

    private static KeyStore keyStore;

    public static synchronized void init(Context context) {
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
        } catch (GeneralSecurityException | java.io.IOException e) {
            // Checked keystore failures become an unchecked IllegalStateException carrying the
            // cause.
            throw new IllegalStateException("Android keystore unavailable", e);
        }
    }

    /**
     * A phrase of the given number of random words, each 16 hex digits (64 bits), joined by '-'.
     */
    public static String getNewRandomPhrase(int words) {
        // For example words = 2 gives 33 characters, two 16-digit groups and one dash; a negative
        // long prints as its two's complement hex, so every group has exactly 16 digits.
        SecureRandom random = new SecureRandom();
        StringBuilder phrase = new StringBuilder();
        for (int i = 0; i < words; i++) {
            if (i > 0) {
                phrase.append('-');
            }
            phrase.append(String.format("%016x", random.nextLong()));
        }
        return phrase.toString();
    }

    public static String encryptData(String data, String alias) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed because a keystore key by default refuses a caller-chosen IV, so
            // each call gets a fresh random IV and the same text encrypts differently every time.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(alias));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then cipher text with the 16-byte tag appended; for example 5 bytes of
            // UTF-8 give 12 + 5 + 16 = 33 bytes, or 44 Base64 characters. The buffer size relies
            // on the IV being IV_LENGTH bytes.
            byte[] out = ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(cipher.getIV()).put(encrypted).array();
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to encrypt with key " + alias, e);
        }
    }

    public static String decryptData(String data, String alias) {
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Decryption only looks the key up and never creates it, so the alias must have been
            // used to encrypt first.
            cipher.init(Cipher.DECRYPT_MODE, (SecretKey) keyStore.getKey(alias, null),
                    new GCMParameterSpec(TAG_LENGTH, in, 0, IV_LENGTH));
            // A changed byte or a different key fails the tag check with a
            // GeneralSecurityException, which is rethrown as IllegalStateException.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to decrypt with key " + alias, e);
        }
    }

    private static SecretKey getOrCreateKey(String alias) throws GeneralSecurityException {
        // Reusing the existing key keeps earlier cipher text under this alias decryptable.
        if (keyStore.containsAlias(alias)) {
            return (SecretKey) keyStore.getKey(alias, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // GCM with no padding and a 256-bit size, matching TRANSFORMATION; the key material is
        // generated and kept inside the Android keystore.
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}
