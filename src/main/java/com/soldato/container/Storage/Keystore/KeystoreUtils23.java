/*
 * Provides API 23 helpers for inspecting keystore keys and checking device capabilities.
 * getKeyInfo reads a key's KeyInfo through the AndroidKeyStore key factories, and
 * checkSecureHardware builds on it to require hardware backing. When the info cannot be read, or
 * the key is not in secure hardware outside silent mode, the alias is deleted through
 * KeystoreUtils. The caller must therefore pass the alias of the same key. The remaining methods
 * are independent one-shot queries: biometric permission, sensor presence, enrolled biometrics and
 * a secure lock screen.
 */
package com.soldato.container.Storage.Keystore;

import android.app.KeyguardManager;
import android.content.Context;
import android.security.keystore.KeyInfo;

import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricManager;

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Build.VERSION_CODES.M;
import static com.soldato.container.Security.Strings.ANDROID_KEYSTORE;
import static com.soldato.container.Security.Strings.BIOMETRIC_PERM;
import static com.soldato.container.Security.Strings.KEYGUARD;
import static com.soldato.container.Storage.Keystore.KeystoreErrorCodes.*;

@SuppressWarnings("SpellCheckingInspection")
@RequiresApi(api = M)
public class KeystoreUtils23 {

  /**
   * Returns true for a hardware-backed key. If the KeyInfo cannot be read, the alias is deleted
   * and the original error is rethrown whether or not silent is set. The silent flag only changes
   * the not-in-hardware case, which then returns false and keeps the key.
   */
  public static boolean checkSecureHardware(Key key, String alias, boolean silent)
                                              throws KeystoreWrapperException {

    KeyInfo keyInfo;
    try { keyInfo = KeystoreUtils23.getKeyInfo(key); }
    catch (KeystoreWrapperException ex) {
      try {
        KeystoreUtils.deleteKey(alias);
        // Sits inside the try, so the original error is rethrown only after deletion succeeds. It
        // passes out unchanged because the catch below only takes KeyStoreException.
        throw ex;
      } catch (KeyStoreException e) {
        // A failed deletion replaces the original error, and the original message is appended so
        // that it is kept.
        KeystoreWrapperException fatal = new KeystoreWrapperException(KEY_DEL_ERR);
        fatal.appendToErrorMsg(ex.getErrorMsg());
        throw fatal;
      }
    }

    if (!keyInfo.isInsideSecureHardware()) {

      // In silent mode return false
      if (silent) return false;

      // Otherwise throw an error
      try { KeystoreUtils.deleteKey(alias); }
      catch (KeyStoreException ex) { throw new KeystoreWrapperException(KEY_DEL_ERR); }

      // Reached only after the key has been deleted. A failed deletion throws KEY_DEL_ERR instead,
      // this time without the reason appended.
      throw new KeystoreWrapperException(INSECURE_KEYSTORE);
    }

    return true;
  }

  public static byte[] encryptData(byte[] decData, Cipher cipher)
      throws KeystoreWrapperException {

    if (decData == null) throw new KeystoreWrapperException(INVALID_INPUT_DATA);
    if (cipher == null)  throw new KeystoreWrapperException(INVALID_INPUT_CIPHER);

    final byte[] encData;
    // Same body and error mapping as KeystoreUtils.encryptData.
    try { encData = cipher.doFinal(decData); }
    catch (IllegalBlockSizeException | BadPaddingException ex) {
      throw new KeystoreWrapperException(DATA_ENC_ERR); }

    return encData;
  }

  public static KeyInfo getKeyInfo(Key key) throws KeystoreWrapperException {

    KeyInfo keyInfo;

    // Asymmetric keys go through KeyFactory and secret keys through SecretKeyFactory, both bound
    // to the ANDROID_KEYSTORE provider. Any other type, including null because instanceof is false
    // for null, ends in KEY_PARAM.
    if (key instanceof PrivateKey || key instanceof PublicKey) {

      KeyFactory factory;
      try { factory = KeyFactory.getInstance(key.getAlgorithm(), ANDROID_KEYSTORE); }
      catch (NoSuchAlgorithmException ex)   { throw new KeystoreWrapperException(MISSING_ALGO); }
      catch (NoSuchProviderException  ex)   { throw new KeystoreWrapperException(NO_SUCH_PROVIDER); }

      try { keyInfo = factory.getKeySpec(key, KeyInfo.class); }
      catch (InvalidKeySpecException  ex)   { throw new KeystoreWrapperException(INVALID_KEYSPEC); }

    } else if (key instanceof SecretKey) {

      SecretKeyFactory factory;
      try { factory = SecretKeyFactory.getInstance(key.getAlgorithm(), ANDROID_KEYSTORE); }
      catch (NoSuchAlgorithmException ex)   { throw new KeystoreWrapperException(MISSING_ALGO); }
      catch (NoSuchProviderException  ex)   { throw new KeystoreWrapperException(NO_SUCH_PROVIDER); }

      // SecretKeyFactory.getKeySpec returns a plain KeySpec, so a cast is needed, whereas
      // KeyFactory.getKeySpec above is generic.
      try { keyInfo = (KeyInfo) factory.getKeySpec((SecretKey) key, KeyInfo.class); }
      catch (InvalidKeySpecException  ex)   { throw new KeystoreWrapperException(INVALID_KEYSPEC); }

    } else throw new KeystoreWrapperException(KEY_PARAM);

    return keyInfo;
  }

  public static boolean hasBiometricPermission(Context context) {
    // True only when the permission named by BIOMETRIC_PERM is currently granted to this app.
    return context.checkSelfPermission(BIOMETRIC_PERM) == PERMISSION_GRANTED; }

  public static boolean hasBiometricSensor(Context context) {
    // Every result except BIOMETRIC_ERROR_NO_HARDWARE counts as having a sensor. For example,
    // NONE_ENROLLED or HW_UNAVAILABLE still return true.
    return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE; }

  public static boolean hasEnrolledBiometrics(Context context) {
    int code = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    // STATUS_UNKNOWN is counted as enrolled along with SUCCESS; NONE_ENROLLED and every other code
    // give false.
    return code == BiometricManager.BIOMETRIC_STATUS_UNKNOWN || code == BiometricManager.BIOMETRIC_SUCCESS;
  }

  public static boolean hasScreenLock(Context context) {
    // The service named by KEYGUARD is cast to KeyguardManager, and isDeviceSecure reports whether
    // a PIN, pattern or password lock is set.
    return ((KeyguardManager) context.getSystemService(KEYGUARD)).isDeviceSecure();
  }

  /**
   * Queries the security specs of a key, ignoring any failure.
   * @param key: The key to query
   */
  public static void printKeyInfo(Key key) {
    // Any KeyInfo obtained is dropped, so the call has no result beyond performing the lookup.
    try { getKeyInfo(key); } catch (KeystoreWrapperException ex) { }
  }

}
