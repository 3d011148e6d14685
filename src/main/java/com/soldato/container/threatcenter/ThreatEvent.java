/*
 * Carries one threat record for subscribers, with its type as free text rather than the ThreatType
 * enum. SecurityUtils reads its type, description and severity to build a JSON security context,
 * and that step fails if the severity is null.
 */
package com.soldato.container.threatcenter;

import java.util.Arrays;

public class ThreatEvent {
    private final String type;
    private final SeverityLevel severity;
    private final String description;
    private final String timestamp;
    /**
     * Stored and returned by reference, not copied.
     */
    private final byte[] eventData;
    private final HandlingStrategy handlingStrategy;

    public ThreatEvent(String type, SeverityLevel severity, String description, String timestamp, byte[] eventData, HandlingStrategy handlingStrategy) {
        this.type = type;
        this.severity = severity;
        this.description = description;
        this.timestamp = timestamp;
        this.eventData = eventData;
        this.handlingStrategy = handlingStrategy;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes as a decimal list, or prints null for a null array; the
        // description goes inside single quotes without escaping.
        return "ThreatEvent{" +
                "type='" + type + '\'' +
                ", severity=" + severity +
                ", description='" + description + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", eventData=" + Arrays.toString(eventData) +
                ", handlingStrategy=" + handlingStrategy +
                '}';
    }

    // Getters for all fields
    public String getDescription() {
        return description;
    }

    public byte[] getEventData() {
        return eventData;
    }

    public HandlingStrategy getHandlingStrategy() {
        return handlingStrategy;
    }

    public SeverityLevel getSeverity() {
        return severity;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }
}
