/*
 * Gives a threat event's severity, either MEDIUM or HIGH.
 */
package com.soldato.container.threatcenter;

public enum SeverityLevel {
    MEDIUM,
    HIGH
}
