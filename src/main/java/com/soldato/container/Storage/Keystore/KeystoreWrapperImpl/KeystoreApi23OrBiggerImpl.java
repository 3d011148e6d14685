package com.soldato.container.Storage.Keystore.KeystoreWrapperImpl;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.soldato.container.Container;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.WrapperStatus;
import com.soldato.container.Security.Strings;
import com.soldato.container.Storage.Keystore.KeystoreErrorCodes;
import com.soldato.container.Storage.Keystore.KeystoreUtils;
import com.soldato.container.Storage.Keystore.KeystoreUtils23;
import com.soldato.container.Storage.Keystore.KeystoreWrapper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/** Keystore wrapper for API 23 and higher, generating the key pair with a KeyGenParameterSpec. */
@RequiresApi(api = Build.VERSION_CODES.M)
@SuppressWarnings({"deprecation", "WeakerAccess", "CheckResult", "boxing"})
public class KeystoreApi23OrBiggerImpl implements KeystoreWrapper {

    // The status is static, so every instance shares one state, and the last initialize call
    // decides whether encrypt and decrypt are allowed.
    private static WrapperStatus status = new WrapperStatus();
    private static final int KEY_SIZE = 2048;  // RSA key size
    private static String KEY_ALIAS;  // Key alias in Keystore
    private static String KEY_ALGORITHM;  // Algorithm to use in Keystore

    private static int RUNNING_API_LEVEL;  // Current running API.
    private static String KEYSTORE_PROVIDER;  // Keystore provider
    private static String KEY_BLOCK_MODE;  // Key block modes to use
    private static String KEY_PADDING;  // Key padding to use with block modes
    private static String CIPHER_TRANSFORMATION;  // Cipher transformation to use with keys

    @Override
    public boolean initialize(boolean forceProvisioning) throws KeystoreWrapperException {
        // The status is set to 1 first, so an exception thrown by the alias lookup leaves the
        // wrapper rejecting encrypt and decrypt.
        this.status.setId(1);
        this.status.setLastMsg("Error in wrapper initialization");
        KEY_ALIAS = Strings.MASTER_KEY;
        KEY_ALGORITHM = Strings.RSA;
        KEY_BLOCK_MODE = Strings.RSA_BLOCK_MODE;
        KEY_PADDING = Strings.RSA_PADDING;
        KEYSTORE_PROVIDER = Strings.ANDROID_KEYSTORE;
        CIPHER_TRANSFORMATION = Strings.RSA_TRANSFORMATION;
        RUNNING_API_LEVEL = Container.getInstance().getDeviceUtils().getDeviceInfo().getAPILevel();

        //If the master key does not exist, generate a new key pair.
        boolean keyPairExists;
        try {
            keyPairExists = KeystoreUtils.containsKey(KEY_ALIAS);
        } catch (KeyStoreException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.KEYSTORE_ENGINE);
        }

        // generateKeyPair reports failures as false instead of throwing, so the key is looked up
        // again and the status only reaches 2 when the key pair is present.
        boolean generated = false;
        if (!keyPairExists) {
            generated = generateKeyPair(forceProvisioning);
            try {
                if (!KeystoreUtils.containsKey(KEY_ALIAS)) return false;
            } catch (KeyStoreException e) {
                throw new KeystoreWrapperException(KeystoreErrorCodes.KEYSTORE_ENGINE);
            }
        }
        this.status.setId(2);
        this.status.setLastMsg("Wrapper initialization success");

        // Returns true only when a pair was generated here and the secure hardware check returned
        // true. Returns false when the key already existed, when generation failed, or when the
        // check was negative.
        return generated;
    }

    @Override
    public WrapperStatus getStatus() {
        return this.status;
    }

    @Override
    public byte[] encryptData(byte[] data) throws KeystoreWrapperException {
        // Id 0 means initialize never ran. Any id other than 2 counts as a fatal error.
        if (this.status.getId() == 0) throw new KeystoreWrapperException(KeystoreErrorCodes.UNINITIALIZED_WRAPPER);
        if (this.status.getId() != 2) throw new KeystoreWrapperException(KeystoreErrorCodes.WRAPPER_WITH_FATAL_ERROR);
        return KeystoreUtils.encryptData(data, getCipher(Cipher.ENCRYPT_MODE));
    }

    @Override
    public byte[] decryptData(byte[] data) throws KeystoreWrapperException {
        if (this.status.getId() == 0) throw new KeystoreWrapperException(KeystoreErrorCodes.UNINITIALIZED_WRAPPER);
        if (this.status.getId() != 2) throw new KeystoreWrapperException(KeystoreErrorCodes.WRAPPER_WITH_FATAL_ERROR);
        return KeystoreUtils.decryptData(data, getCipher(Cipher.DECRYPT_MODE));
    }

    @Override
    public void destroy() {
        try {
            // Checking for the alias first avoids deleting a missing entry. Keystore errors are
            // swallowed and the status is left unchanged.
            if (KeystoreUtils.containsKey(KEY_ALIAS)) KeystoreUtils.deleteKey(KEY_ALIAS);
        }
        catch (KeyStoreException e)  { /* Deletion failures are ignored. */ }
    }

    /**
     * Generate an asymmetric RSA key pair in the Keystore.
     * @param forceProvisioning passed on to the secure hardware check.
     * @return the result of the secure hardware check, false on errors during generation.
     */
    private static boolean generateKeyPair(boolean forceProvisioning) {
    // Every failure in this method is logged and returned as false rather than thrown.
    KeyPairGenerator generator;
        try {
            generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            Log.e("KeystoreWrapper", "Error initializing KeyPairGenerator: " + e.getMessage());
            return false;
        }

        //Generate Key Spec using builder.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(KEY_SIZE)
                .setBlockModes(KEY_BLOCK_MODE)
                .setEncryptionPaddings(KEY_PADDING)
                .setDigests(Strings.SHA_256, Strings.SHA_512);

        // The block mode, padding and digests authorized in the spec restrict which cipher
        // transformation the stored key accepts later in getCipher.
        try {
            generator.initialize(builder.build());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("KeystoreWrapper", "Error initializing KeyGenParameterSpec: " + e.getMessage());
            return false;
        }

        try {
            KeyPair keyPair = generator.generateKeyPair();
            // The hardware check receives the new private key and its alias. Its result becomes
            // the return value of initialize.
            return KeystoreUtils23.checkSecureHardware(keyPair.getPrivate(), KEY_ALIAS, forceProvisioning);
        } catch (Exception e) {
            Log.e("KeystoreWrapper", "Error generating KeyPair or checking hardware: " + e.getMessage());
            return false;
        }
    }

    /**
     * Internal method to get a cipher initialized for the given mode.
     * For ENCRYPT_MODE the public key is used, for DECRYPT_MODE the private key.
     * @param mode the mode to initialize the Cipher with. 1 for ENCRYPT, 2 for DECRYPT.
     * @return a properly initialized Cipher.
     * @throws KeystoreWrapperException Wrapped exception for any error raised in the process.
     */
    private Cipher getCipher(int mode) throws KeystoreWrapperException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
        }

        Key key;
        try {
            // The public key is used for encryption and the private key for decryption. Any other
            // mode is rejected without being caught below.
            if (mode == Cipher.ENCRYPT_MODE) {
                key = KeystoreUtils.getPublicKey(KEY_ALIAS, RUNNING_API_LEVEL);
            } else if (mode == Cipher.DECRYPT_MODE) {
                key = KeystoreUtils.getPrivateKey(KEY_ALIAS);
            } else throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_MODE);

            // This throws InvalidKeyException when the key's authorizations do not match
            // CIPHER_TRANSFORMATION or the mode.
            cipher.init(mode, key);
        } catch (InvalidKeyException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_CIPHER_KEY);
        }

        return cipher;
    }
}
