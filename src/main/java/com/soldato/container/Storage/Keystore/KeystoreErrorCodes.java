/*
 * Defines the error catalogue that the keystore helpers throw inside KeystoreWrapperException, one
 * ContainerError per failure kind, each with a numeric code and a message. KeystoreUtils and
 * KeystoreUtils23 import these constants statically and map each caught platform exception, such
 * as a missing provider, a bad key spec or a failed doFinal, to one of them. The catalogue has no
 * state beyond these constants. The numbers are the only compact identifier a caller gets, so they
 * matter more than the message text.
 */
package com.soldato.container.Storage.Keystore;

import com.soldato.container.DataModels.ContainerError;

/**
 * Keeps the IDE spell checker from flagging the abbreviated constant names such as ALGO, CTX and
 * KEYSPEC.
 */
@SuppressWarnings("SpellCheckingInspection")
public class KeystoreErrorCodes {

  /**
   * Codes run from 0 to 27 in declaration order with no gaps or repeats, so within this class a
   * number names exactly one constant. Some messages match KeystoreAuthErrorCodes text word for
   * word, for example USER_AUTH_REQUIRED and USER_NOT_AUTHENTICATED, so telling the two sets apart
   * needs the owning class and not just the message.
   */
  public static final ContainerError
      CTX_EXTRACT                     = new ContainerError(0, "Failed to obtain main app Context"),
      KEYSTORE_ENGINE                 = new ContainerError(1, "A keystore engine exception has been raised"),
      UNSECURED_DEVICE                = new ContainerError(2, "Device is not protected with a secure unlock method"),
      MISSING_ALGO                    = new ContainerError(3, "Missing algorithm or crypto provider"),
      KEY_PARAM                       = new ContainerError(4, "Invalid key parameter"),
      INVALID_KEYSPEC                 = new ContainerError(5, "Invalid KeySpec"),
      INSECURE_KEYSTORE               = new ContainerError(6, "Keystore is not hardware-backed"),
      MISSING_SENSOR                  = new ContainerError(7, "No biometric sensor found"),
      NO_FINGERPRINTS                 = new ContainerError(8, "No enrolled fingerprints found"),
      UNINITIALIZED_WRAPPER           = new ContainerError(9, "KeystoreWrapper has not been initialized"),
      WRAPPER_WITH_FATAL_ERROR        = new ContainerError(10, "KeystoreWrapper has an internal fatal error"),
      DATA_ENC_ERR                    = new ContainerError(11, "Data encryption failed"),
      DATA_DEC_ERR                    = new ContainerError(12, "Data decryption failed"),
      INVALID_INPUT_DATA              = new ContainerError(13, "Invalid input data"),
      INVALID_INPUT_CIPHER            = new ContainerError(14, "Invalid input cipher"),
      PRIV_KEY_EXTRACT                = new ContainerError(15, "Failed to obtain PrivateKey reference"),
      PUB_KEY_EXTRACT                 = new ContainerError(16, "Failed to obtain PublicKey reference"),
      CERT_EXTRACT                    = new ContainerError(17, "Failed to obtain Certificate reference"),
      INVALID_CIPHER_KEY              = new ContainerError(18, "Invalid key used in cipher init"),
      UNEXPECTED_ERROR                = new ContainerError(19, "An unexpected internal error has occurred"),
      UNSUPPORTED_API                 = new ContainerError(20, "Wrapper invoked for unsupported API"),
      USER_AUTH_REQUIRED              = new ContainerError(21, "User authentication is required"),
      MISSING_BIOMETRIC_PERM          = new ContainerError(22, "Missing use biometrics permission"),
      SHOULD_REVOKE                   = new ContainerError(23, "Existing key is unrecoverable and should be revoked"),
      INVALID_MODE                    = new ContainerError(24, "Invalid cipher operation mode"),
      NO_SUCH_PROVIDER                = new ContainerError(25, "Invalid keystore provider"),
      KEY_DEL_ERR                     = new ContainerError(26, "Key deletion error"),
      CUR_SEC_SPEC_VIOLATION          = new ContainerError(27, "Current key security specs don't match expected specs");

}
