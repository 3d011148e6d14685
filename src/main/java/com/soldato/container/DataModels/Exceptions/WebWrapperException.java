/*
 * Checked exception recording an HTTP status code and wrapping an optional cause. For example,
 * code 404 with an IOException whose message is "x" gives the message "(code: 404)
 * java.io.IOException: x", and a null cause leaves only "(code: 404) ".
 */
package com.soldato.container.DataModels.Exceptions;

public class WebWrapperException extends Exception {

    private int httpStatusCode;

    public WebWrapperException(Exception e, int code) {
        // preserve and display the nested exception's details in the message
        super(
                "(code: "
                        + code
                        + ") "
                        + (e != null ? e.getClass().getCanonicalName() + ": " + e.getMessage() : ""),
                e);
        this.httpStatusCode = code;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
