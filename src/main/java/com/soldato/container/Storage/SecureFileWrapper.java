package com.soldato.container.Storage;

import android.util.Base64;

import com.google.api.client.util.Charsets;
import com.soldato.container.Container;
import com.soldato.container.ContainerRuntimeErrorCodes;
import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.Security.CryptoWrapper;
import com.soldato.container.Security.Strings;
import com.soldato.container.Storage.Keystore.KeystoreWrapper;
import com.soldato.container.Utils.ContextUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypts files with a per-path AES key and IV. Those keys, encrypted by the keystore wrapper,
 * share one JSON file at kekFile, keyed by a hash of the path.
 */
public class SecureFileWrapper {

  /**
   * Static and set only by initKekFile, which must run before any other method here.
   */
  private static String kekFile;

  private SymmetricKey getEncKeyForPathName(String pathName) throws ContainerException {

    /*
     * Retrieve the encrypted serialized data for a specified pathname encryption key from a JSON file. First, the key is
     * given a JSON key by generating the SHA-256 hash of the prefixed pathname. If a JSON entry already exists for the
     * computed and prefixed pathname hash, then the JSON entry is retrieved and decrypted into data (which is the original
     * serialized key data). Otherwise, return null. Note that the JSON file will contain referenced keys for potentially
     * multiple pathnames.
     */

    KeystoreWrapper keystoreWrapper = Container.getInstance().getKeystoreWrapper();

    // Any keystore status id other than 2 throws rather than returning null.
    if (keystoreWrapper.getStatus().getId() != 2) {
      throw new ContainerException(ContainerRuntimeErrorCodes.INTERNAL_KEYSTORE_WRAPPER);
    }

    String referencedKey = getKeyIdForPathName(pathName);
    if (referencedKey == null) {
      return null;
    }

    JSONObject keysJson = readKeysFromJsonFile();
    if (keysJson == null) {
      return null;
    }

    String encKeyStr;

    try {
      // A path with no entry throws here. So an unknown path, or one whose entry went when the
      // keys file was deleted, yields null.
      encKeyStr = keysJson.getString(referencedKey);

    } catch (JSONException e) {
      return null;
    }

    byte[] encKey;
    try {
      encKey = Base64.decode(encKeyStr, Base64.DEFAULT);
    }
    catch (IllegalArgumentException e) {
      return null;
    }

    byte[] keyData;

    try {
      keyData = keystoreWrapper.decryptData(encKey);
    } catch (KeystoreWrapperException e) {
      throw new ContainerException(ContainerRuntimeErrorCodes.DATA_DEC);
    }

    // Checking the length here keeps the SymmetricKey constructor from throwing. The 48 bytes are
    // 32 key bytes plus 16 IV bytes.
    if (keyData == null || keyData.length != CryptoWrapper.AES_CBC_KEY_SIZE + CryptoWrapper.AES_CBC_IV_SIZE) {
      return null;
    }

    return new SymmetricKey(keyData);

  }

  private String getKeyIdForPathName(String pathName) {

    /*
     * Return a string containing the Base64 encoding of the generated SHA-256 hash of Strings.FILE_ENC_PREF_KEY +
     * pathName.
     */

    String prefix = Strings.FILE_ENC_PREF_KEY;
    // The same path always maps to the same id, so rewriting a path replaces its entry. NO_WRAP
    // keeps line breaks out of the JSON key.
    String prefixedPathName = prefix + pathName;
    byte[] keyId = Container.getInstance().getCryptoWrapper().getSHA256Hash(prefixedPathName.getBytes(Charsets.UTF_8));
    if (keyId == null) {
      return null;
    } else {
      return Base64.encodeToString(keyId, Base64.NO_WRAP);
    }
  }

  /**
   * A fresh key and IV are drawn on every call, so each write of a path gets new ones.
   */
  private SymmetricKey newEncryptionKey() {

    /*
     * Generate keys, with 32 bytes (256 bits) for the key and 16 bytes for the initialization vector (128 bits as in
     * AES), using the instantiated Crypto Wrapper.
     */

    byte[] keyData;
    CryptoWrapper cryptoWrapper = Container.getInstance().getCryptoWrapper();

    keyData = (cryptoWrapper.getRandomBytes(CryptoWrapper.AES_CBC_KEY_SIZE));
    if (keyData == null) {
      return null;
    }

    byte[] iv;
    iv = cryptoWrapper.getRandomBytes(CryptoWrapper.AES_CBC_IV_SIZE);
    if (iv == null) {
      return null;
    }

    return new SymmetricKey(keyData, iv);
  }

  private byte[] processData(byte[] data, SymmetricKey keys, boolean enc) {

    /*
     * Extract bytes for a specified symmetric key and initialization vector. Update data with the encrypted or decrypted
     * data, depending on if the enc boolean is true or false, with the Crypto Wrapper using the extracted symmetric key
     * bytes and initialization vector bytes.
     */

    CryptoWrapper cryptoWrapper = Container.getInstance().getCryptoWrapper();
    byte[] result;
    if (enc) {
      result = cryptoWrapper.encryptAes(data, SymmetricKey.getKey(keys), SymmetricKey.getIv(keys));
    }
    else {
      result = cryptoWrapper.decryptAes(data, SymmetricKey.getKey(keys), SymmetricKey.getIv(keys));
    }

    return result;
  }

  private synchronized JSONObject readKeysFromJsonFile () {

    /*
     * Retrieve a JSONObject from a JSON file.
     */

    JSONObject keysJson;
    FileWrapper fileWrapper = Container.getInstance().getFileWrapper();

    // A missing keys file counts as empty so the first write can create it. An unreadable or
    // unparsable one gives null, and setEncKeyForPathName then returns false instead of writing an
    // object that lacks the stored entries.
    if (fileWrapper.fileExists(kekFile)) {
      byte[] keysData = fileWrapper.readDataFromFile(kekFile);
      if (keysData == null) {
        return null;
      }

      try {
        String keysJsonStr = new String(keysData, StandardCharsets.UTF_8);
        keysJson = new JSONObject(keysJsonStr);
      } catch (JSONException e) {
        return null;
      }
    }
    else {
      keysJson = new JSONObject();
    }

    return keysJson;
  }

  private synchronized boolean setEncKeyForPathName(SymmetricKey keys, String pathName) throws ContainerException {

    /*
     * Set the encrypted serialized data for a specified pathname encryption key to a JSON file. First, the key is given a
     * JSON key by generating the SHA-256 hash of the prefixed pathname. Then, the serialized encryption key is encrypted
     * with the keystore wrapper. The JSON key and JSON value is set to the computed and prefixed pathname hash, and the
     * encrypted data, respectively. Note that the JSON file will contain referenced keys for potentially multiple
     * pathnames.
     */

    KeystoreWrapper keystoreWrapper = Container.getInstance().getKeystoreWrapper();

    if (keystoreWrapper.getStatus().getId() != 2) {
      throw new ContainerException(ContainerRuntimeErrorCodes.INTERNAL_KEYSTORE_WRAPPER);
    }

    String referencedKey = getKeyIdForPathName(pathName);
    if (referencedKey == null) {
      return false;
    }

    byte[] keyData = SymmetricKey.getSerializedKeyData(keys);
    byte[] encKey;
    try {
      encKey = keystoreWrapper.encryptData(keyData);
    } catch (KeystoreWrapperException e) {
      throw new ContainerException(ContainerRuntimeErrorCodes.DATA_ENC);
    }
    if (encKey == null) {
      return false;
    }

    String encKeyStr = Base64.encodeToString(encKey, Base64.NO_WRAP);
    JSONObject keysJson = readKeysFromJsonFile();
    if (keysJson == null) {
      return false;
    }

    try {
      keysJson.put(referencedKey, encKeyStr);
    } catch (JSONException e) {
      return false;
    }

    // The whole object was reloaded and one entry set, so the full file is rewritten with every
    // other path's key kept.
    return writeKeysToJsonFile(keysJson);
  }

  private boolean writeKeysToJsonFile (JSONObject keysJson) {

    /*
     * Write a JSONObject to a JSON file.
     */

    if (keysJson == null) {
      return false;
    }

    FileWrapper fileWrapper = Container.getInstance().getFileWrapper();
    byte[] keysData = keysJson.toString().getBytes(Charsets.UTF_8);
    return fileWrapper.writeDataToFile(keysData, kekFile);
  }

  public boolean destroyFileKeys() {

    /*
     * Delete the key file.
     */

    FileWrapper fileWrapper = Container.getInstance().getFileWrapper();
    // Removes every stored path key at once. Files encrypted before this then give null on read.
    return fileWrapper.deleteFile(kekFile);
  }

  public void initKekFile () throws ContainerException {

    /*
     * Initialize the kek file path as the keys file name inside the application's private documents directory.
     */

    String documentsDir;
    FileWrapper fileWrapper = Container.getInstance().getFileWrapper();
    documentsDir = fileWrapper.getDocumentsDir(ContextUtil.getContext());
    kekFile = documentsDir + Strings.KEYS_FILE_NAME;
  }

  /**
   * Serialized layout: bytes 0 to 31 are the key, bytes 32 to 47 the IV.
   */
  private static class SymmetricKey {

    private byte[] key;
    private byte[] iv;
    private byte[] serializedKeyData;

    SymmetricKey (byte[] key, byte[] iv) throws IllegalArgumentException {

      if (key == null || iv == null) {
        throw new IllegalArgumentException();
      }

      if (key.length != CryptoWrapper.AES_CBC_KEY_SIZE || iv.length != CryptoWrapper.AES_CBC_IV_SIZE) {
        throw new IllegalArgumentException();
      }

      // Key and IV are kept by reference, so destroyKey also zeroes the arrays passed in.
      this.key = key;
      this.iv = iv;
      serializedKeyData = new byte[CryptoWrapper.AES_CBC_KEY_SIZE + CryptoWrapper.AES_CBC_IV_SIZE];
      System.arraycopy(key, 0, serializedKeyData, 0, key.length);
      System.arraycopy(iv, 0, serializedKeyData, key.length, iv.length);

    }

    static byte[] getSerializedKeyData(SymmetricKey obj) {
      return obj.serializedKeyData;
    }

    static byte[] getIv(SymmetricKey obj) {
      return obj.iv;
    }

    static byte[] getKey(SymmetricKey obj) {
      return obj.key;
    }

    public void destroyKey () {
      Arrays.fill(key, (byte)0x00);
      Arrays.fill(iv, (byte)0x00);
      Arrays.fill(serializedKeyData, (byte)0x00);
    }

    SymmetricKey (byte[] serializedKeyData) throws IllegalArgumentException {

      if (serializedKeyData == null) {
        throw new IllegalArgumentException();
      }

      if (serializedKeyData.length != CryptoWrapper.AES_CBC_KEY_SIZE + CryptoWrapper.AES_CBC_IV_SIZE) {
        throw new IllegalArgumentException();
      }

      // Key and IV are fresh copies, but this array is the caller's own and is zeroed by
      // destroyKey.
      this.serializedKeyData = serializedKeyData;
      this.key = new byte[CryptoWrapper.AES_CBC_KEY_SIZE];
      this.iv = new byte[CryptoWrapper.AES_CBC_IV_SIZE];
      System.arraycopy(serializedKeyData, 0, this.key, 0, key.length);
      System.arraycopy(serializedKeyData, key.length, this.iv, 0, iv.length);
    }

  }

  public byte[] readDataFromFileAtPathName(String pathName) throws ContainerException {

    /*
     * Read the data from a file located in a specified pathname using a FileWrapper. Next, retrieve the symmetric key and
     * initialization vector associated with the pathname key. Next, decrypt fileData by using a Crypto Wrapper with the
     * retrieved symmetric key and initialization vector. Finally, destroy the symmetric key, utilizing the
     * destroyKey() method.
     */


    byte[] fileData;
    FileWrapper fileWrapper = Container.getInstance().getFileWrapper();
    // The file is read before its key is looked up. When no key is found, null is returned without
    // decrypting.
    fileData = fileWrapper.readDataFromFile(pathName);

    //decryption

    SymmetricKey key = getEncKeyForPathName(pathName);
    if (key == null) {
      return null;
    }

    byte[] data;
    data = processData(fileData, key, false);
    key.destroyKey();

    return data;
  }

  public boolean writeDataToFileAtPathName(byte[] data, String pathName, boolean overwrite) throws ContainerException {

    /*
     * Generate a new symmetric key and initialization vector for every write and encrypt the passed data argument by
     * using a Crypto Wrapper with that symmetric key and initialization vector. Next, store it under the pathname key,
     * replacing any previous one, and destroy the symmetric key, utilizing the destroyKey() method. Finally, write the
     * encrypted data to the file located in the specified pathname using a FileWrapper. An existing file is only
     * replaced when overwrite is true.
     */

    FileWrapper fileWrapper = Container.getInstance().getFileWrapper();

    // With overwrite false an existing file is left as is and no key is stored.
    if (fileWrapper.fileExists(pathName) && !overwrite) {
      return false;
    }

    //encryption

    SymmetricKey key = newEncryptionKey();
    if (key == null) {
      return false;
    }

    byte[] processedData;
    processedData = processData(data, key, true);
    if (processedData == null) {
      key.destroyKey();
      return false;
    }

    SymmetricKey oldKey;
    try {
      oldKey = getEncKeyForPathName(pathName);
    } catch (ContainerException e) {
      oldKey = null;
    }

    // Stores the key entry after encrypting, replacing any earlier key for this path.
    boolean status = setEncKeyForPathName(key, pathName);
    if (!status) {
      // Every exit after the key is created zeroes the key material.
      key.destroyKey();
      if (oldKey != null) {
        oldKey.destroyKey();
      }
      return false;
    }

    key.destroyKey();

    boolean written = fileWrapper.writeDataToFile(processedData, pathName);
    if (oldKey != null) {
      if (!written) {
        setEncKeyForPathName(oldKey, pathName);
      }
      oldKey.destroyKey();
    }
    return written;
  }

}
