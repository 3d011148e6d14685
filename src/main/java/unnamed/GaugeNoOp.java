/*
 * Static helper that takes an observable double gauge and does nothing with it.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableDoubleGauge;

public abstract class GaugeNoOp {
   public static void ignoreGauge(ObservableDoubleGauge gauge) {
   }
}
