/*
 * Defines the contract for a keystore wrapper whose decryption needs user authentication.
 * Decryption takes a crypto object and reports its outcome through a KeystoreUserAuthCallback,
 * while encryption returns its bytes directly.
 */
package com.soldato.container.Storage.Keystore;

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.KeystoreUserAuthCallback;
import com.soldato.container.DataModels.WrapperStatus;

public interface KeystoreWithAuthWrapper {

  boolean         initialize(boolean createKey)
                    throws KeystoreWrapperException;

  /**
   * Returns nothing; the decrypted bytes or failure must arrive through the callback.
   */
  void            decryptData(byte[] encData, Object cryptoObject, KeystoreUserAuthCallback callback);
  byte[]          encryptData(byte[] decData)
                    throws KeystoreWrapperException;

  void            destroy();
  WrapperStatus   getStatus();

}
