/*
 * Holds one threat record typed by the ThreatType enum; GeoLocationService builds these and
 * publishes them to ThreatCenter.
 */
package com.soldato.container.threatcenter;

public class InternalThreatEvent {
    private final ThreatType type;
    private final SeverityLevel severity;
    private final String description;
    /**
     * The timestamp is kept as preformatted text; GeoLocationService formats it with milliseconds
     * and a zone offset.
     */
    private final String timestamp;
    /**
     * The array is stored and returned without copying, so every holder shares and can change the
     * same bytes.
     */
    private final byte[] eventData;
    private final HandlingStrategy handlingStrategy;

    public InternalThreatEvent(ThreatType type, SeverityLevel severity, String description, String timestamp, byte[] eventData, HandlingStrategy handlingStrategy) {
        this.type = type;
        this.severity = severity;
        this.description = description;
        this.timestamp = timestamp;
        this.eventData = eventData;
        this.handlingStrategy = handlingStrategy;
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

    public ThreatType getType() {
        return type;
    }
}
