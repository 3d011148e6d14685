/*
 * Provides static keystore helpers that work at any API level. They check for an alias and delete
 * it, run one-shot encryption or decryption with a cipher the caller has already set up, and fetch
 * the private key or certificate public key stored under an alias. Alias lookups go through
 * NativeKSWrapper. Checked crypto and keystore exceptions become KeystoreWrapperException with a
 * KeystoreErrorCodes constant. The exceptions are containsKey and deleteKey, which let
 * KeyStoreException through unchanged.
 */
package com.soldato.container.Storage.Keystore;

import android.os.Build;

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.Native.NativeKSWrapper;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import static com.soldato.container.Storage.Keystore.KeystoreErrorCodes.*;

public class KeystoreUtils {

  /**
   * Lets KeyStoreException propagate as-is instead of wrapping it.
   */
  public static boolean containsKey(String keyAlias) throws KeyStoreException {
    return NativeKSWrapper.containsKey(keyAlias);
  }

  public static byte[] decryptData(byte[] encData, Cipher cipher)
      throws KeystoreWrapperException {

    // An empty array passes both checks and goes straight to doFinal; only null is rejected here.
    if (encData == null) throw new KeystoreWrapperException(INVALID_INPUT_DATA);
    if (cipher == null)  throw new KeystoreWrapperException(INVALID_INPUT_CIPHER);

    final byte[] decData;
    // The cipher must already be initialised for decryption with the matching key; doFinal
    // consumes the whole input in one call.
    try { decData = cipher.doFinal(encData); }
    catch (IllegalBlockSizeException | BadPaddingException ex) {
      // The cause is dropped; the caller only sees the DATA_DEC_ERR code.
      throw new KeystoreWrapperException(DATA_DEC_ERR); }

    return decData;
  }

  public static boolean deleteKey(String keyAlias) throws KeyStoreException {
    return NativeKSWrapper.deleteKey(keyAlias); }

  public static byte[] encryptData(byte[] decData, Cipher cipher)
      throws KeystoreWrapperException {

    if (decData == null) throw new KeystoreWrapperException(INVALID_INPUT_DATA);
    if (cipher == null)  throw new KeystoreWrapperException(INVALID_INPUT_CIPHER);

    final byte[] encData;
    // Same one-shot pattern as decryptData, except that failures map to DATA_ENC_ERR.
    try { encData = cipher.doFinal(decData); }
    catch (IllegalBlockSizeException | BadPaddingException ex) {
      throw new KeystoreWrapperException(DATA_ENC_ERR); }

    return encData;
  }

  public static PrivateKey getPrivateKey(String alias) throws KeystoreWrapperException {
    if (alias == null || alias.isEmpty())
      throw new KeystoreWrapperException(INVALID_INPUT_DATA);

    final PrivateKey savedKey;
    try {
      // The null argument means the lookup passes no password.
      Key key = NativeKSWrapper.getKey(alias, null);
      // A missing alias or a key of another type, such as a SecretKey, fails this check and throws
      // PRIV_KEY_EXTRACT. The catch clauses below do not intercept that throw, since they only
      // list keystore exceptions.
      if (key instanceof PrivateKey) savedKey = (PrivateKey) key;
      else                           throw new KeystoreWrapperException(PRIV_KEY_EXTRACT);
    } catch (KeyStoreException | NoSuchAlgorithmException ex) {
      throw new KeystoreWrapperException(PRIV_KEY_EXTRACT);
    } catch (UnrecoverableKeyException ex) {
      // An entry that exists but cannot be recovered is reported as SHOULD_REVOKE rather than as
      // an extraction failure.
      throw new KeystoreWrapperException(SHOULD_REVOKE); }

    return savedKey;
  }

  public static PublicKey getPublicKey(String alias, int apiLevel) throws KeystoreWrapperException {
    if (alias == null || alias.isEmpty())
      throw new KeystoreWrapperException(INVALID_INPUT_DATA);

    final PublicKey savedKey;

    try {
      // The public key comes from the alias certificate rather than from a key entry.
      Certificate cert = NativeKSWrapper.getCertificate(alias);
      if (cert == null) throw new KeystoreWrapperException(CERT_EXTRACT);
      // Only apiLevel exactly 23 takes the re-encoding path; for example, apiLevel 24 returns
      // cert.getPublicKey() unchanged.
      savedKey = apiLevel == Build.VERSION_CODES.M ? getUnrestrictedPublicKey(cert.getPublicKey()) : cert.getPublicKey();
    } catch (KeyStoreException ex) { throw new KeystoreWrapperException(KEYSTORE_ENGINE); }

    // On API 23 PublicKeys have key specs which prevent cipher use
    // We transform each key to an X509 PublicKey, which cipher can safely use
    return savedKey;
  }

  private static PublicKey getUnrestrictedPublicKey(PublicKey key) throws KeystoreWrapperException {

    PublicKey restrictedKey;
    // Rebuilds the key from its X.509 encoding through a KeyFactory for the same algorithm from
    // the default provider list. The result is a key object separate from the keystore-backed one.
    try { restrictedKey = KeyFactory.getInstance(key.getAlgorithm()).generatePublic(new X509EncodedKeySpec(key.getEncoded())); }
    catch (InvalidKeySpecException | NoSuchAlgorithmException ex) {
      throw new KeystoreWrapperException(PUB_KEY_EXTRACT);
    }

    return restrictedKey;
  }

}
