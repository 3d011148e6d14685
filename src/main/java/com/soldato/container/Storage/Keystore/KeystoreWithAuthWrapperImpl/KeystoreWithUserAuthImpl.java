/*
 * Keeps an RSA key pair in the Android Keystore whose private half can be used only within 60
 * seconds of the user unlocking or authenticating on the device, and encrypts and decrypts data
 * with it. initialize must run first: it fills the static configuration, creates the key when the
 * alias is missing, checks the stored key's authentication window and only then sets the shared
 * status to 2. encryptData and decryptData both build a fresh cipher through getCipher and refuse
 * to run unless that status is 2. Decryption reports results through the callback, and a missing
 * recent authentication comes back as onAuthRequired rather than as a failure.
 */
package com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapperImpl;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import androidx.annotation.RequiresApi;

import com.soldato.container.Container;
import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.DataModels.Exceptions.KeystoreAuthException;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.KeystoreUserAuthCallback;
import com.soldato.container.DataModels.WrapperStatus;
import com.soldato.container.Security.Strings;
import com.soldato.container.Storage.Keystore.KeystoreAuthErrorCodes;
import com.soldato.container.Storage.Keystore.KeystoreErrorCodes;
import com.soldato.container.Storage.Keystore.KeystoreUtils;
import com.soldato.container.Storage.Keystore.KeystoreUtils23;
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapper;
import com.soldato.container.Utils.ContextUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * For Android M (API level 23) and above versions, this class provides means of storing/retrieving
 * keystore account, using the user authentication credentials. <br> The alternate implementation
 * {@link KeystoreWithUserAuthEnforceBiometricImpl} enforces biometric authentication
 * only.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class KeystoreWithUserAuthImpl implements KeystoreWithAuthWrapper {

  /**
   * Static, so every instance shares one status: 0 before initialize, 1 after a failed or
   * unfinished initialize, and 2 once it has succeeded.
   */
  private static WrapperStatus status = new WrapperStatus();
  /**
   * These strings and the API level stay null or 0 until initialize assigns them, so key and
   * cipher lookups depend on initialize having run.
   */
  private static String KEY_ALIAS;
  private static String KEY_ALGORITHM;
  private static String KEY_BLOCK_MODE;
  private static String KEY_PADDING;
  private static final int KEY_SIZE = 2048;
  private static final boolean USER_AUTH_FROM_SECURE_HARDWARE = false;
  private static String KEYSTORE_PROVIDER;
  private static String CIPHER_TRANSFORMATION;
  private static int RUNNING_API_LEVEL;
  // Seconds a user authentication stays valid for using the key.
  private static final int AUTH_GRACE_PERIOD = 60;

  /**
   * Generates a RSA KeyPair and stores it in the Android Keystore.
   *
   * @param trySecureHardware Should the implementation try for secure hardware
   * @return <code>true</code> if the key is stored in secure hardware, and <code>false</code>
   * otherwise.
   * @throws KeystoreWrapperException Exceptions with specific error messages
   */
  private static boolean generateKeyPair(boolean trySecureHardware)
      throws KeystoreWrapperException {
    // Runs only from initialize, after the screen lock check, because the Keystore refuses keys
    // that require user authentication when no secure lock screen is set.
    KeyPairGenerator generator;

    try {
      generator = KeyPairGenerator.getInstance(KeystoreWithUserAuthImpl.KEY_ALGORITHM,
          KeystoreWithUserAuthImpl.KEYSTORE_PROVIDER);
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
    }

    // The private key can be used only for 60 seconds after the user authenticates, while the
    // public half is not restricted.
    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
        KeystoreWithUserAuthImpl.KEY_ALIAS,
        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setKeySize(KeystoreWithUserAuthImpl.KEY_SIZE)
        .setBlockModes(KeystoreWithUserAuthImpl.KEY_BLOCK_MODE)
        .setEncryptionPaddings(KeystoreWithUserAuthImpl.KEY_PADDING)
        .setDigests(Strings.SHA_256, Strings.SHA_512)
        .setUserAuthenticationRequired(true)
        .setUserAuthenticationValidityDurationSeconds(KeystoreWithUserAuthImpl.AUTH_GRACE_PERIOD);

    try {
      generator.initialize(builder.build());
    } catch (InvalidAlgorithmParameterException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.KEY_PARAM);
    }
    KeyPair keyPair = generator.generateKeyPair();
    // The result comes from the helper's check of the generated private key, not from the builder,
    // so the caller learns where the key actually ended up.
    return KeystoreUtils23
        .checkSecureHardware(keyPair.getPrivate(), KeystoreWithUserAuthImpl.KEY_ALIAS,
            trySecureHardware);
  }

  /**
   * Android M (API Level 23) specific cipher management
   *
   * @param mode The {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
   * @return The Android keystore backed cipher.
   * @throws KeystoreWrapperException Related to the underlying security hardware's restrictions.
   */
  private static Cipher getCipher(int mode) throws KeystoreWrapperException {
    Key key;
    // Encryption uses the public key, so it never needs user authentication; decryption uses the
    // private key, which is the only path that can raise UserNotAuthenticatedException.
    if (mode == Cipher.ENCRYPT_MODE) {
      key = KeystoreUtils.getPublicKey(KeystoreWithUserAuthImpl.KEY_ALIAS,
          KeystoreWithUserAuthImpl.RUNNING_API_LEVEL);
    } else if (mode == Cipher.DECRYPT_MODE) {
      key = KeystoreUtils.getPrivateKey(KeystoreWithUserAuthImpl.KEY_ALIAS);
    } else {
      throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_MODE);
    }
    Cipher cipher;
    try {
      cipher = Cipher.getInstance(KeystoreWithUserAuthImpl.CIPHER_TRANSFORMATION);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
    }
    try {
      // The Keystore enforces the authentication window at init time, so the
      // missing-authentication case is turned into USER_AUTH_REQUIRED here for callers to detect
      // by error code.
      cipher.init(mode, key);
    } catch (UserNotAuthenticatedException e) {
      // The user has to authenticate before the key can be used.
      throw new KeystoreWrapperException(KeystoreErrorCodes.USER_AUTH_REQUIRED);
    } catch (InvalidKeyException e) {
      // The key cannot be used with this cipher.
      throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_CIPHER_KEY);
    }
    return cipher;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void decryptData(byte[] data, Object signedObject, KeystoreUserAuthCallback callback) {
    // 0: uninitialized, 2: initialized
    if (status.getId() == 0) {
      callback.onFailure(new KeystoreWrapperException(KeystoreErrorCodes.UNINITIALIZED_WRAPPER));
      return;
    } else if (status.getId() != 2) {
      callback
          .onFailure(new KeystoreWrapperException(KeystoreErrorCodes.WRAPPER_WITH_FATAL_ERROR));
      return;
    }

    Cipher cipher;
    try {
      // A decrypt started more than 60 seconds after the last authentication fails here in
      // getCipher, before any data is read.
      cipher = getCipher(Cipher.DECRYPT_MODE);
      byte[] decryptedBytes = KeystoreUtils.decryptData(data, cipher);
      callback.onSuccess(decryptedBytes);
    } catch (KeystoreWrapperException ke) {
      // Only the missing-authentication case is passed back as an auth request, so the caller can
      // prompt the user and call decryptData again; every other error goes to onFailure.
      if (ke.getErrorCode() == KeystoreErrorCodes.USER_AUTH_REQUIRED.getId()) {
        callback.onAuthRequired(
            new KeystoreAuthException(KeystoreAuthErrorCodes.USER_NOT_AUTHENTICATED, null));
      } else {
        callback.onFailure(ke);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void destroy() {
    try {
      // Checking for the alias first makes a second destroy call do nothing, and a later
      // initialize will generate a new key under the same alias.
      if (KeystoreUtils.containsKey(KeystoreWithUserAuthImpl.KEY_ALIAS)) {
        KeystoreUtils.deleteKey(KeystoreWithUserAuthImpl.KEY_ALIAS);
      }
    } catch (KeyStoreException e) {
      // Cannot do anything.
      return;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] encryptData(byte[] data) throws KeystoreWrapperException {
    // Anything other than 0 or 2, in practice the failed state 1, is reported as a fatal wrapper
    // error.
    if (status.getId() == 0) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.UNINITIALIZED_WRAPPER);
    } else if (status.getId() != 2) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.WRAPPER_WITH_FATAL_ERROR);
    } else {
      Cipher cipher;
      try {
        // With the public key this error is not expected, so it is reported as an unexpected error
        // instead of an authentication request.
        cipher = getCipher(Cipher.ENCRYPT_MODE);
      } catch (KeystoreWrapperException k) {
        if (k.getErrorCode() == KeystoreErrorCodes.USER_AUTH_REQUIRED.getId()) {
          // Should actually not happen. Added in as a safe handler.
          throw new KeystoreWrapperException(KeystoreErrorCodes.UNEXPECTED_ERROR);
        } else {
          throw k;
        }
      }
      return KeystoreUtils.encryptData(data, cipher);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean initialize(boolean trySecureHardware) throws KeystoreWrapperException {
    // Marked as failed until initialization completes.
    status.setId(1);
    // Any exception thrown below leaves the status at 1, so later encrypt and decrypt calls report
    // a fatal wrapper error.
    status.setLastMsg("Error in wrapper initialization");
    KEY_ALIAS = Strings.MASTER_KEY_USERAUTH_PIN_OR_FINGER;
    KEY_ALGORITHM = Strings.RSA;
    KEY_BLOCK_MODE = Strings.RSA_BLOCK_MODE;
    KEY_PADDING = Strings.RSA_PADDING;
    KEYSTORE_PROVIDER = Strings.ANDROID_KEYSTORE;
    CIPHER_TRANSFORMATION = Strings.RSA_TRANSFORMATION;
    // Reads the API level from the shared Container instance, which must already be set up before
    // initialize is called.
    RUNNING_API_LEVEL = Container.getInstance().getDeviceUtils().getDeviceInfo().getAPILevel();

    Context ctx;
    boolean secureHardwareEnabled = false;
    try {
      ctx = ContextUtil.getContext();
    } catch (ContainerException containerException) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.CTX_EXTRACT);
    }

    // When a key with this alias already exists, no new key is made and no screen lock check runs,
    // so the method returns false even if that key lives in secure hardware.
    try {
      if (!KeystoreUtils
          .containsKey(KeystoreWithUserAuthImpl.KEY_ALIAS)) {
        if (!KeystoreUtils23.hasScreenLock(ctx)) {
          throw new KeystoreWrapperException(KeystoreErrorCodes.UNSECURED_DEVICE);
        }
        secureHardwareEnabled = generateKeyPair(trySecureHardware);
      }
    } catch (KeyStoreException keyStoreException) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.KEYSTORE_ENGINE);
    }

    // The checks below run on whichever key is stored, newly generated or older, so a key made
    // with different settings is rejected instead of used.
    PrivateKey prv = KeystoreUtils
        .getPrivateKey(KeystoreWithUserAuthImpl.KEY_ALIAS);
    KeystoreUtils23.printKeyInfo(prv);
    int seconds = KeystoreUtils23.getKeyInfo(prv)
        .getUserAuthenticationValidityDurationSeconds();
    /*
     * The grace period is accepted either in seconds or in milliseconds.
     */
    if ((seconds != KeystoreWithUserAuthImpl.AUTH_GRACE_PERIOD) && seconds
        != KeystoreWithUserAuthImpl.AUTH_GRACE_PERIOD * 1000) {
      // With AUTH_GRACE_PERIOD at 60, only a reported window of 60 or 60000 passes; a key
      // reporting 30 or 120 ends here, leaving the status at 1.
      throw new KeystoreWrapperException(KeystoreErrorCodes.CUR_SEC_SPEC_VIOLATION);
    }
    // Status 2 is set only after every check has passed, which is what allows encryptData and
    // decryptData to proceed.
    status.setId(2);
    status.setLastMsg("Wrapper initialization success");
    return secureHardwareEnabled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WrapperStatus getStatus() {
    // The returned object is the shared static status, so a later initialize on any instance
    // changes what callers see.
    return status;
  }

}
