// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): an error with its code.
package com.qualevik.fido.client.sdk.core;

public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + message;
    }
}
