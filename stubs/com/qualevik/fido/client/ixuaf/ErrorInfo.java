// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): a server error.
package com.qualevik.fido.client.ixuaf;

public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
