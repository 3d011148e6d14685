package com.soldato.container.Security.snet;

/**
 * Why a device integrity check did not verify the device.
 */
public class SafetyNetResult {

    private final int    code;
    private final String message;

    public SafetyNetResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
