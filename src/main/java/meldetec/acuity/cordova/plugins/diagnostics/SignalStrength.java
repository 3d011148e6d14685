/*
 * Signal-quality buckets whose names are written into the network JSON.
 */
package meldetec.acuity.cordova.plugins.diagnostics;

public enum SignalStrength {
    POOR,
    MODERATE,
    GOOD,
    GREAT,
    UNKNOWN;

    /**
     * Returns the constant's name, such as "GREAT".
     */
    String getName() {
        return name().toUpperCase();
    }
}
