package com.soldato.container.threatcenter;

/**
 * Represents a security event.
 */
public class SecurityEventAndroid {
    private final String description;
    private final boolean isLowLevel;
    private final int status;

    @Override
    public String toString() {
        return "SecurityEventAndroid(description=" + description + ", isLowLevel=" + isLowLevel + ", status=" + status + ')';
    }

    public SecurityEventAndroid(boolean isLowLevel, int status) {
        // Leaves the description null, which the main constructor accepts.
        this(null, isLowLevel, status);
    }

    /**
     * Constructs a SecurityEventAndroid instance.
     *
     * @param description the description of the security event
     * @param isLowLevel whether the security event is considered low level
     * @param status the status of the security event
     * @throws IllegalArgumentException if the description is non-null but blank
     */
    public SecurityEventAndroid(String description, boolean isLowLevel, int status) {
        // Null passes. Only a non-null description that is empty or whitespace-only is rejected,
        // so "  " throws.
        if (description != null && description.trim().isEmpty()) {
            throw new IllegalArgumentException("Description cannot be null or empty");
        }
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

    public void reportEvent() {
    }
}
