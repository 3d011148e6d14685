/*
 * Static helper that takes an observable double counter and does nothing with it.
 */
package unnamed;

import io.opentelemetry.api.metrics.ObservableDoubleCounter;

public abstract class DoubleCounterNoOp {
   public static void ignoreCounter(ObservableDoubleCounter counter) {
   }
}
