// Stand-in for the face SDK (com.qualevik.sdk, not served): how a face capture ended ("TerminateSuccess", ...).
package com.qualevik.sdk.authenticator.controller;

public class CaptureCompleteResult {
    private final String type;

    public CaptureCompleteResult(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
