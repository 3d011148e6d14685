/*
 * Defines the contract for a keystore wrapper whose encryption and decryption are both synchronous
 * byte-array calls, with initialisation, teardown and status queries alongside them.
 */
package com.soldato.container.Storage.Keystore;

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.WrapperStatus;

public interface KeystoreWrapper {

  boolean         initialize(boolean createKey)
                    throws KeystoreWrapperException;

  byte[]          decryptData(byte[] encData)
                    throws KeystoreWrapperException;

  byte[]          encryptData(byte[] decData)
                    throws KeystoreWrapperException;

  void            destroy();
  WrapperStatus   getStatus();

}
