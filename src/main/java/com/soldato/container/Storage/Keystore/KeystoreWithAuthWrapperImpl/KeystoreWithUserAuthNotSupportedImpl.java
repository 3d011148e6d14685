package com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapperImpl;

import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.KeystoreUserAuthCallback;
import com.soldato.container.DataModels.WrapperStatus;
import com.soldato.container.Storage.Keystore.KeystoreErrorCodes;
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapper;

/**
 * An implementation for {@link KeystoreWithAuthWrapper}, which is used where the API does not
 * support user authentication.
 */
public class KeystoreWithUserAuthNotSupportedImpl implements KeystoreWithAuthWrapper {

  /**
   * Always fails, since user authentication is not supported.
   */
  @Override
  public void decryptData(byte[] data, Object signedObject, KeystoreUserAuthCallback callback) {
    // Fails at once through onFailure, and onAuthRequired is never called.
    callback.onFailure(new KeystoreWrapperException(KeystoreErrorCodes.UNSUPPORTED_API));
  }

  /**
   * Does nothing, since no keys are created by this implementation.
   */
  @Override
  public void destroy() {
  }

  /**
   * Always fails, since user authentication is not supported.
   */
  @Override
  public byte[] encryptData(byte[] data) throws KeystoreWrapperException {
    throw new KeystoreWrapperException(KeystoreErrorCodes.UNSUPPORTED_API);
  }

  /**
   * Always reports the failed status (1).
   */
  @Override
  public WrapperStatus getStatus() {
    // Returns a new status with id 1, the failed state in the other wrappers. Nothing is stored
    // between calls.
    return new WrapperStatus(1);
  }

  /**
   * Initialize will always result in exception, since it is not supported.
   */
  @Override
  public boolean initialize(boolean trySecureHardware) throws KeystoreWrapperException {
    // Always throws, so this wrapper never reaches the ready state.
    throw new KeystoreWrapperException(KeystoreErrorCodes.UNSUPPORTED_API);
  }

}
