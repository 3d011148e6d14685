/*
 * Holds the fixed ContainerError values for user-authentication failures, numbered 0 to 2, so
 * their numbers overlap those in KeystoreErrorCodes.
 */
package com.soldato.container.Storage.Keystore;

import com.soldato.container.DataModels.ContainerError;

public class KeystoreAuthErrorCodes {
  public static final ContainerError
      USER_NOT_AUTHENTICATED = new ContainerError(0, "User authentication is required"),
      FINGERPRINT_REQUIRED   = new ContainerError(1, "User fingerprint is required"),
      INVALID_CRYPTO_OBJ     = new ContainerError(2, "Unexpected type of CryptoObject");
}
