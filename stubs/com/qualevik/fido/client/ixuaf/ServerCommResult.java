// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): result of one server call.
package com.qualevik.fido.client.ixuaf;

public class ServerCommResult {
    private String response;
    private short responseCode;
    private String responseMessage;
    private ErrorInfo errorInfo;

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void setResponseCode(short responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
