/*
 * Collects the fields of one authentication event through setters only; with no getters, the
 * values are read back by serialization, and RegistrationEvent inherits them all.
 */
package com.elvarix.meldetec.daonfido.events;

/**
 * Analytics record of one face authentication, stored as Gson JSON in an AppEvent.
 */
public class AuthenticateEvent {

    /**
     * Field names become the JSON keys when Gson serializes the object, so renaming a field
     * changes the stored record.
     */
    private String status;
    private String sessionId;
    private String os;
    private String manufacturer;
    private String version;
    private String model;
    private String startTime;
    private String endTime;
    /**
     * Stays 0 unless set, and Gson writes primitives even when unset, while null strings are left
     * out by default.
     */
    private int errorCode;
    private long qualityDetectionTimeInMillis;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setQualityDetectionTimeInMillis(long qualityDetectionTimeInMillis) {
        this.qualityDetectionTimeInMillis = qualityDetectionTimeInMillis;
    }
}
