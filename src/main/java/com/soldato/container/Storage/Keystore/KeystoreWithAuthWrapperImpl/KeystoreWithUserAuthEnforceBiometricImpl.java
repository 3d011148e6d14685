package com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapperImpl;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricPrompt;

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
 * Android M (API level 23) implementation of the user authentication keystore wrapper. This uses
 * the /only/ fingerprint as source of restricting later access to keystore key, and will
 * invalidate key even when a new fingerprint is enrolled.
 *
 * <p>
 * It uses the {@link BiometricPrompt} API to manage the auth object.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class KeystoreWithUserAuthEnforceBiometricImpl implements KeystoreWithAuthWrapper {

  /**
   * Status is static, so every instance of this class shares one state: 0 means uninitialized, 1
   * means failed, and 2 means ready.
   */
  private static WrapperStatus status = new WrapperStatus();
  /**
   * These fields stay null until initialize assigns them, and generateKeyPair and getCipher read
   * them.
   */
  private static String KEY_ALIAS;
  private static String KEY_ALGORITHM;
  private static String KEY_BLOCK_MODE;
  private static String KEY_PADDING;
  private static final int KEY_SIZE = 2048;
  private static final boolean BIOMETRIC_ENROLLMENT_POLICY = true;
  private static String KEYSTORE_PROVIDER;
  private static String CIPHER_TRANSFORMATION;
  /**
   * -1 is the per-use value for the pre-R API and 0 is the per-use value for the R API;
   * isGracePeriodInvalid checks the stored key against the same pair.
   */
  private static final int AUTH_GRACE_PERIOD = -1;
  private static final int AUTH_GRACE_DURATION = 0;
  private static int RUNNING_API_LEVEL;

  /**
   * Checks for the hardware/software setup for biometric permissions/capability on the device.
   *
   * @param ctx The application level context
   * @throws KeystoreWrapperException containing the reason for unsupported biometric support
   */
  private static void checkFingerprintState(Context ctx)
      throws KeystoreWrapperException {
    // The checks run in this order, so the first unmet requirement decides the error code. For
    // example, a device with no screen lock and no sensor reports UNSECURED_DEVICE.
    if (!KeystoreUtils23.hasScreenLock(ctx)) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.UNSECURED_DEVICE);
    }
    if (!KeystoreUtils23.hasBiometricPermission(ctx)) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_BIOMETRIC_PERM);
    }
    if (!KeystoreUtils23.hasBiometricSensor(ctx)) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_SENSOR);
    }
    if (!KeystoreUtils23.hasEnrolledBiometrics(ctx)) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.NO_FINGERPRINTS);
    }
  }

  /**
   * Generates a RSA KeyPair and stores it in the Android Keystore.
   *
   * @param trySecureHardware Should the implementation try for secure hardware
   * @return <code>true</code> if the key is stored in secure hardware, and <code>false</code>
   *     otherwise.
   * @throws KeystoreWrapperException Exceptions with specific error messages
   */
  private static boolean generateKeyPair(boolean trySecureHardware)
      throws KeystoreWrapperException {
    KeyPairGenerator generator;

    try {
      // With the Android keystore provider, generating the pair also stores it under KEY_ALIAS, so
      // no separate store step is needed.
      generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_PROVIDER);
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
    }

    // Authentication gates the private key used for decryption. Encryption uses the public key and
    // needs no authentication.
    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_ALIAS,
        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setKeySize(KEY_SIZE)
        .setBlockModes(KEY_BLOCK_MODE)
        .setEncryptionPaddings(KEY_PADDING)
        .setDigests(Strings.SHA_256, Strings.SHA_512)
        .setUserAuthenticationRequired(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      /* Strong biometric authentication is required for every use of the key. */
      builder.setUserAuthenticationParameters(AUTH_GRACE_DURATION,
          KeyProperties.AUTH_BIOMETRIC_STRONG);
    } else {
      /* Earlier versions express per-use authentication with a duration of -1. */
      builder.setUserAuthenticationValidityDurationSeconds(AUTH_GRACE_PERIOD);
    }
    // This setter exists only from API 24 (N), so on API 23 the key is generated without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      /*
       * Invalidating the Android-Keystore master key if the biometric enrolled data
       * changes.
       */
      builder.setInvalidatedByBiometricEnrollment(BIOMETRIC_ENROLLMENT_POLICY);
    }

    try {
      generator.initialize(builder.build());
    } catch (InvalidAlgorithmParameterException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.KEY_PARAM);
    }
    // Only reached when no key exists under KEY_ALIAS, as checked in initialize.
    KeyPair keyPair = generator.generateKeyPair();

    return KeystoreUtils23.checkSecureHardware(keyPair.getPrivate(), KEY_ALIAS, trySecureHardware);
  }

  /**
   * Android M (API Level 23) specific cipher management.
   *
   * @param mode The {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
   * @return The Android keystore backed cipher.
   * @throws KeystoreWrapperException Related to the underlying security hardware's restrictions.
   */
  private static Cipher getCipher(int mode) throws KeystoreWrapperException {
    Key key;
    // ENCRYPT_MODE uses the public key and DECRYPT_MODE the private key. Any other mode is
    // rejected before a cipher is created.
    if (mode == Cipher.ENCRYPT_MODE) {
      key = KeystoreUtils.getPublicKey(KEY_ALIAS, RUNNING_API_LEVEL);
    } else if (mode == Cipher.DECRYPT_MODE) {
      key = KeystoreUtils.getPrivateKey(KEY_ALIAS);
    } else {
      throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_MODE);
    }
    Cipher cipher;
    try {
      cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.MISSING_ALGO);
    }
    try {
      cipher.init(mode, key);
    } catch (UserNotAuthenticatedException ignored) {
      /* The cipher is authenticated later through the biometric prompt. */
    } catch (InvalidKeyException e) {
      // Only valid exception from this should be wrong encryption keys etc.
      throw new KeystoreWrapperException(KeystoreErrorCodes.INVALID_CIPHER_KEY);
    }
    return cipher;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void decryptData(byte[] data, Object authObject, KeystoreUserAuthCallback callback) {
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
      // The lock screen and enrolled fingerprints are checked again on every decrypt, and any
      // problem is reported through onFailure.
      checkFingerprintState(ContextUtil.getContext());
    } catch (ContainerException e) {
      callback.onFailure(new KeystoreWrapperException(KeystoreErrorCodes.CTX_EXTRACT));
      return;
    } catch (KeystoreWrapperException e) {
      callback.onFailure(e);
      return;
    }
    try {
      cipher = getCipher(Cipher.DECRYPT_MODE);
    } catch (KeystoreWrapperException ke) {
      if (ke.getErrorCode() == KeystoreErrorCodes.USER_AUTH_REQUIRED.getId()) {
        callback.onFailure(
            new KeystoreWrapperException(KeystoreErrorCodes.WRAPPER_WITH_FATAL_ERROR));
      } else {
        callback.onFailure(ke);
      }
      cipher = null;
      return;
    }

    // Decryption takes two calls. With a null authObject, the decrypt cipher is wrapped in a
    // CryptoObject and handed back through onAuthRequired. The caller authenticates it with
    // BiometricPrompt and calls again, passing that CryptoObject.
    if (authObject == null) {
      BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
      callback.onAuthRequired(
          new KeystoreAuthException(KeystoreAuthErrorCodes.FINGERPRINT_REQUIRED, cryptoObject));
    } else {
      // The second call decrypts with the cipher inside the authenticated CryptoObject, not the
      // one created above.
      if (authObject instanceof BiometricPrompt.CryptoObject) {
        try {
          byte[] decryptedBytes =
              KeystoreUtils.decryptData(data, ((BiometricPrompt.CryptoObject) authObject).getCipher());
          callback.onSuccess(decryptedBytes);
        } catch (KeystoreWrapperException we) {
          callback.onFailure(we);
        }
      } else {
        // Any other object type is reported through onAuthRequired with INVALID_CRYPTO_OBJ, not
        // through onFailure.
        callback.onAuthRequired(
            new KeystoreAuthException(KeystoreAuthErrorCodes.INVALID_CRYPTO_OBJ, null));
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void destroy() {
    try {
      // The key is deleted only if present, and keystore errors are swallowed, so destroy never
      // throws.
      if (KeystoreUtils.containsKey(KEY_ALIAS)) {
        KeystoreUtils.deleteKey(KEY_ALIAS);
      }
    } catch (KeyStoreException e) {
      return;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] encryptData(byte[] data) throws KeystoreWrapperException {
    // Only status 2 allows encryption. Status 0 and every other id map to different error codes.
    if (status.getId() == 0) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.UNINITIALIZED_WRAPPER);
    } else if (status.getId() != 2) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.WRAPPER_WITH_FATAL_ERROR);
    } else {
      Cipher cipher;
      try {
        cipher = getCipher(Cipher.ENCRYPT_MODE);
      } catch (KeystoreWrapperException k) {
        if (k.getErrorCode() == KeystoreErrorCodes.USER_AUTH_REQUIRED.getId()) {
          // Should actually not happen. Added in as a safe handler.
          throw new KeystoreWrapperException(KeystoreErrorCodes.UNEXPECTED_ERROR);
        } else {
          throw k;
        }
      }
      // No authentication step is needed here, since the public key is used.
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
    // Status is set to 1 before anything can throw, so a failed initialize leaves the wrapper
    // reporting WRAPPER_WITH_FATAL_ERROR.
    status.setLastMsg("Error in wrapper initialization");
    KEY_ALIAS = Strings.MASTER_KEY_USERAUTH_FINGER;
    KEY_ALGORITHM = Strings.RSA;
    KEY_BLOCK_MODE = Strings.RSA_BLOCK_MODE;
    KEY_PADDING = Strings.RSA_PADDING;
    KEYSTORE_PROVIDER = Strings.ANDROID_KEYSTORE;
    CIPHER_TRANSFORMATION = Strings.RSA_TRANSFORMATION;
    // Used by getCipher when fetching the public key.
    RUNNING_API_LEVEL = Container.getInstance().getDeviceUtils().getDeviceInfo().getAPILevel();

    Context ctx;
    boolean secureHardwareEnabled = false;

    try {
      ctx = ContextUtil.getContext();
    } catch (ContainerException e) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.CTX_EXTRACT);
    }

    try {
      // An existing key is reused without the fingerprint checks. In that case
      // secureHardwareEnabled stays false, so true is returned only by the call that generates the
      // key.
      if (!KeystoreUtils.containsKey(KEY_ALIAS)) {
        checkFingerprintState(ctx);
        secureHardwareEnabled = generateKeyPair(trySecureHardware);
      }
    } catch (KeyStoreException keyStoreException) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.KEYSTORE_ENGINE);
    }

    /*
     * Checks the authentication settings of the stored key.
     */

    PrivateKey prv = KeystoreUtils.getPrivateKey(KEY_ALIAS);
    // The stored key is validated whether it was just generated or already present. A key under
    // this alias with other settings fails initialization.
    KeystoreUtils23.printKeyInfo(prv);
    KeyInfo keyInfo = KeystoreUtils23.getKeyInfo(prv);
    int seconds = keyInfo.getUserAuthenticationValidityDurationSeconds();
    if (isGracePeriodInvalid(seconds)) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.CUR_SEC_SPEC_VIOLATION);
    }
    // A key whose authentication requirement is not enforced by secure hardware is rejected.
    if (!keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware()) {
      throw new KeystoreWrapperException(KeystoreErrorCodes.CUR_SEC_SPEC_VIOLATION);
    }
    status.setId(2);
    status.setLastMsg("Wrapper initialization success");
    return secureHardwareEnabled;
  }

  /**
   * From R on, any value of 0 or less passes; before R, only exactly -1 does. For example, 30
   * fails on both, and 0 fails before R.
   */
  private static boolean isGracePeriodInvalid(int seconds) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      return seconds > AUTH_GRACE_DURATION;
    } else {
      return (seconds != AUTH_GRACE_PERIOD);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WrapperStatus getStatus() {
    return status;
  }

}
