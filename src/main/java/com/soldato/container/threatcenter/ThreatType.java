/*
 * Names the categories a threat can fall under; ALL is declared as an ordinary constant among
 * them.
 */
package com.soldato.container.threatcenter;

public enum ThreatType {
    DEVICE_SECURITY_FAILURE,
    DEVICE_EMULATION_DETECTED,
    CODE_INTEGRITY,
    DATA_SECURITY,
    UNAUTHORIZED_ACTIVITY,
    CRYPTO_OPERATIONS,
    ALL,
    LOCATION_SPOOFING_DETECTED,
    IP_MISMATCH_DETECTED,
    CONFIGURATION_ERROR
}
