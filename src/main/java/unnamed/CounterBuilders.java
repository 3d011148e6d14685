/*
 * Holds a static helper that hands a double counter builder straight back.
 */
package unnamed;

import io.opentelemetry.extension.incubator.metrics.ExtendedDoubleCounterBuilder;

import java.util.List;

public abstract class CounterBuilders {
   /**
    * Returns the same builder; the labels list is never read.
    */
   public static ExtendedDoubleCounterBuilder withLabels(ExtendedDoubleCounterBuilder builder, List labels) {
      return builder;
   }
}
