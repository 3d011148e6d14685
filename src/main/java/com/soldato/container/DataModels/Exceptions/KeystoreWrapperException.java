/*
 * Checked exception holding a ContainerError id and message. appendToErrorMsg lets handlers add
 * detail lines, each joined with Constants.NL, while the error code stays fixed.
 */
package com.soldato.container.DataModels.Exceptions;

import com.soldato.container.Constants;
import com.soldato.container.DataModels.ContainerError;

public class KeystoreWrapperException extends Exception {

    private int    errorCode;
    private String errorMsg;

    public KeystoreWrapperException(ContainerError error) {
        this.errorMsg = error.getMsg();
        this.errorCode = error.getId();
    }

    public void appendToErrorMsg(String extra) {
        this.errorMsg = errorMsg + Constants.NL + extra;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
