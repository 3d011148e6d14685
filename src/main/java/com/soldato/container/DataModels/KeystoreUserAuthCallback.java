package com.soldato.container.DataModels;

import com.soldato.container.DataModels.Exceptions.KeystoreAuthException;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;

/**
 * Outcome of a decryption that may need the user to authenticate first.
 */
public interface KeystoreUserAuthCallback {

    void onSuccess(byte[] decryptedData);

    void onFailure(KeystoreWrapperException exception);

    /**
     * The exception carries the crypto object to authenticate; decrypt again with it afterwards.
     */
    void onAuthRequired(KeystoreAuthException exception);
}
