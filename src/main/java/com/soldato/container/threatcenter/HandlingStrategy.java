/*
 * Lists how a threat event is handled; REPORT is the only strategy.
 */
package com.soldato.container.threatcenter;

public enum HandlingStrategy {
    REPORT
}
