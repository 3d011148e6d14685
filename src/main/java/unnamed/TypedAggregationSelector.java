/*
 * DefaultAggregationSelector that combines a base selector with one instrument type and its
 * aggregation. getDefaultAggregation passes all three plus the queried type to
 * AggregationSelectorBuilder, which picks the result.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;
import io.opentelemetry.sdk.metrics.export.DefaultAggregationSelector;

public final class TypedAggregationSelector implements DefaultAggregationSelector {
   /**
    * All three fields are final and set once in the constructor.
    */
   public final DefaultAggregationSelector selector;
   public final InstrumentType instrumentType;
   public final Aggregation aggregation;

   public TypedAggregationSelector(DefaultAggregationSelector selector, InstrumentType instrumentType, Aggregation aggregation) {
      this.selector = selector;
      this.instrumentType = instrumentType;
      this.aggregation = aggregation;
   }

   @Override
   public final Aggregation getDefaultAggregation(InstrumentType type) {
      return AggregationSelectorBuilder.getDefaultAggregation(this.selector, this.instrumentType, this.aggregation, type);
   }

   @Override
   public DefaultAggregationSelector with(InstrumentType type, Aggregation aggregation) {
      // Passes this whole selector as the base, so a further override wraps the current one
      // instead of changing these fields.
      return AggregationSelectorBuilder.with(this, type, aggregation);
   }
}
