/*
 * Keeps one RSA key pair in the Android keystore under a fixed alias and uses it to encrypt and
 * decrypt byte arrays on API 22 and below. initialize fills the shared static configuration,
 * creates the key pair only when the alias is absent, and then moves the shared status to 2.
 * encryptData and decryptData run only at status 2; each builds a fresh cipher through getCipher
 * and hands the bytes to KeystoreUtils. Every field is static, so all instances share one status
 * and configuration, and initialize must succeed before any cipher call.
 */
package com.soldato.container.Storage.Keystore.KeystoreWrapperImpl;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.soldato.container.Container;
import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.WrapperStatus;
import com.soldato.container.Security.Strings;
import com.soldato.container.Storage.Keystore.KeystoreErrorCodes;
import com.soldato.container.Storage.Keystore.KeystoreUtils;
import com.soldato.container.Storage.Keystore.KeystoreWrapper;
import com.soldato.container.Utils.ContextUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/** Keystore wrapper for API 22 and lower, generating the key pair with a KeyPairGeneratorSpec. */
@SuppressWarnings({"deprecation", "WeakerAccess", "CheckResult", "boxing"})
public class KeystoreApi22OrSmallerImpl implements KeystoreWrapper {
    
    // Status ids set here are 1 while initializing and 2 after success; a throw from initialize
    // leaves it at 1.
    private static WrapperStatus status = new WrapperStatus();
    private static final int KEY_SIZE = 2048;  // RSA key size
    // Assigned only in initialize, and read by getCipher and destroy.
    private static String KEY_ALIAS;  // Key alias in Keystore
    private static String KEY_ALGORITHM;  // Algorithm to use in Keystore
    // Passed to KeystoreUtils.getPublicKey when encrypting.
    private static int RUNNING_API_LEVEL;  // Current running API.
    private static String KEYSTORE_PROVIDER;  // Keystore provider
    private static String CIPHER_TRANSFORMATION;  // Cipher transformation to use with keys

    @Override
    public boolean initialize(boolean forceProvisioning) throws KeystoreWrapperException {
        // Status goes to 1 before any step that can throw, so any failure below leaves it at 1,
        // and encryptData and decryptData then report WRAPPER_WITH_FATAL_ERROR rather than
        // UNINITIALIZED_WRAPPER.
        this.status.setId(1);
        this.status.setLastMsg("Error in wrapper initialization");
        KEY_ALIAS = Strings.MASTER_KEY;
        KEY_ALGORITHM = Strings.RSA;
        KEYSTORE_PROVIDER = Strings.ANDROID_KEYSTORE;
        CIPHER_TRANSFORMATION = Strings.RSA_TRANSFORMATION;
        RUNNING_API_LEVEL = Container.getInstance().getDeviceUtils().getDeviceInfo().getAPILevel();

        Context context;
        try {
            // The context is only needed by the spec builder, but it is fetched even when the key
            // already exists, so a context failure aborts initialization in both cases.
            context = ContextUtil.getContext();
        } catch (ContainerException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.CTX_EXTRACT);
        }

        //If the master key does not exist, generate a new key pair.
        boolean keyPairExists;
        try {
            keyPairExists = KeystoreUtils.containsKey(KEY_ALIAS);
        } catch (KeyStoreException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.KEYSTORE_ENGINE);
        }

        // An existing pair is reused as is, so its subject, serial number and validity stay those
        // of its first creation.
        if (!keyPairExists) {
            //certificate validity: 30 years from now
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // For example, a key created at some moment in year Y has a certificate valid until
            // the same moment in year Y+30.
            end.add(Calendar.YEAR, 30);
            //Generate asymmetric key pair for Keystore.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(KEY_ALIAS)
                    .setSubject(new X500Principal(Strings.CN_EQUALS + KEY_ALIAS))
                    .setSerialNumber(BigInteger.probablePrime(64, new Random()))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .setKeySize(KEY_SIZE)
                    .build();
            KeyPairGenerator generator;
            try {
                // With the Android keystore as provider, the generated pair is stored in the
                // keystore under KEY_ALIAS.
                generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_PROVIDER);
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
            }

            try {
                generator.initialize(spec);
            } catch (InvalidAlgorithmParameterException e) {
                throw new KeystoreWrapperException(KeystoreErrorCodes.KEY_PARAM);
            }

            // The returned KeyPair is discarded; getCipher later fetches the keys from the
            // keystore by alias.
            generator.generateKeyPair();
        }
        this.status.setId(2);
        this.status.setLastMsg("Wrapper initialization success");

        // True only when this call created a new key pair, false when one already existed.
        return !keyPairExists;
    }

    @Override
    public WrapperStatus getStatus() {
        return this.status;
    }

    @Override
    public byte[] encryptData(byte[] data) throws KeystoreWrapperException {
        // Status 0 means initialize never ran; any other value than 2 means it started but did not
        // finish.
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
            // The status is not reset here, so encryptData and decryptData still pass their status
            // checks after destroy.
            if (KeystoreUtils.containsKey(KEY_ALIAS)) KeystoreUtils.deleteKey(KEY_ALIAS);
        }
        catch (KeyStoreException e)  { /* Deletion failures are ignored. */ }
    }


    /**
     * Internal method to get a cipher initialized for the given mode.
     * For ENCRYPT_MODE the public key is used, for DECRYPT_MODE the private key.
     * @param mode the mode to initialize the Cipher with. 1 for ENCRYPT, 2 for DECRYPT.
     * @return a properly initialized Cipher.
     * @throws KeystoreWrapperException Wrapped exception for any error raised in the process.
     */
    private static Cipher getCipher(int mode) throws KeystoreWrapperException {
        Cipher cipher;
        try {
            // A new Cipher is created on every call, so encrypt and decrypt calls share no cipher
            // state.
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
        }

        Key key;
        try {
            if (mode == Cipher.ENCRYPT_MODE) {
                // The API level is passed only for the public key lookup; the private key is
                // looked up by alias alone.
                key = KeystoreUtils.getPublicKey(KEY_ALIAS, RUNNING_API_LEVEL);
            } else if (mode == Cipher.DECRYPT_MODE) {
                key = KeystoreUtils.getPrivateKey(KEY_ALIAS);
            } else {
                throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_MODE);
            }

            cipher.init(mode, key);
        } catch (InvalidKeyException e) {
            throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_CIPHER_KEY);
        }

        return cipher;
    }
}
