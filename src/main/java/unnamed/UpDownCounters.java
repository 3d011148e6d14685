/*
 * Takes an observable long up-down counter and performs no action on it.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableLongUpDownCounter;

public abstract class UpDownCounters {
    public static void closeCounter(ObservableLongUpDownCounter observableLongUpDownCounter) {
    }
}
