/*
 * Checked exception holding a ContainerError id and message plus an untyped object from the
 * thrower, which getCryptoObject returns as is. No superclass message is set, so getMessage
 * returns null.
 */
package com.soldato.container.DataModels.Exceptions;

import com.soldato.container.DataModels.ContainerError;

public class KeystoreAuthException extends Exception {

    private Object cryptoObject;
    private int    errorCode;
    private String errorMsg;

    public KeystoreAuthException(ContainerError error, Object cryptoObject) {
        this.errorMsg = error.getMsg();
        this.errorCode = error.getId();
        this.cryptoObject = cryptoObject;
    }

    public Object getCryptoObject() {
        return cryptoObject;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
