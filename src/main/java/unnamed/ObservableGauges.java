/*
 * Takes an observable long gauge and performs no action on it.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableLongGauge;

public abstract class ObservableGauges {
    public static void closeGauge(ObservableLongGauge observableLongGauge) {
    }
}
