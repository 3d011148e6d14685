/*
 * Unchecked counterpart of ContainerException that also wraps a cause. The ContainerError message
 * is passed to the superclass and also stored in errorMsg.
 */
package com.soldato.container.DataModels.Exceptions;

import com.soldato.container.DataModels.ContainerError;

public class ContainerRuntimeException extends RuntimeException {

    private int    errorCode;
    private String errorMsg;

    public ContainerRuntimeException(ContainerError error, Throwable t) {
        super(error.getMsg(), t);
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
