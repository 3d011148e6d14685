/*
 * Immutable snapshot of device facts, set once through the constructor and read through getters;
 * SafetyNetWrapper treats a rooted or emulated flag as a compromised device.
 */
package com.soldato.container.DataModels;

/**
 * What the native side reports about the device.
 */
public class DeviceInfo {

    private final int     apiLevel;
    private final boolean isRooted;
    private final boolean isEmulated;
    private final String  deviceFingerprint;

    /**
     * Argument order is apiLevel, rooted, emulated, fingerprint; the two adjacent booleans are
     * easy to swap unnoticed.
     */
    public DeviceInfo(int apiLevel, boolean isRooted, boolean isEmulated, String deviceFingerprint) {
        this.apiLevel = apiLevel;
        this.isRooted = isRooted;
        this.isEmulated = isEmulated;
        this.deviceFingerprint = deviceFingerprint;
    }

    public int getAPILevel() {
        return apiLevel;
    }

    public boolean getIsRooted() {
        return isRooted;
    }

    public boolean getIsEmulated() {
        return isEmulated;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }
}
