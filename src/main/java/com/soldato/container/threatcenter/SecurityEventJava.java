/*
 * Holds a fixed description, low-level flag and integer status for a security event. Unlike
 * SecurityEventAndroid, it accepts any description, blank ones included, without checking.
 */
package com.soldato.container.threatcenter;

/**
 * Represents a security event.
 */
public class SecurityEventJava {
    private final String description;
    private final boolean isLowLevel;
    private final int status;

    public SecurityEventJava(String description, boolean isLowLevel, int status) {
        this.description = description;
        this.isLowLevel = isLowLevel;
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public boolean isLowLevel() {
        return isLowLevel;
    }
}
