/*
 * Checked exception that copies the numeric id and message from a ContainerError when it is built.
 * The superclass constructor gets no message, so getMessage returns null and callers must read
 * getErrorMsg instead.
 */
package com.soldato.container.DataModels.Exceptions;

import com.soldato.container.DataModels.ContainerError;

/**
 * An exception type that standardizes the Container-level errors.
 */
public class ContainerException extends Exception {

    private int    errorCode;
    private String errorMsg;

    public ContainerException(ContainerError error) {
        this.errorMsg = error.getMsg();
        this.errorCode = error.getId();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
