/*
 * A DefaultAggregationSelector that asks a static ViewRegistry helper for each instrument type's
 * default aggregation. It builds per-type overrides through AggregationSelectorBuilder, with this
 * selector as the base.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;
import io.opentelemetry.sdk.metrics.export.DefaultAggregationSelector;
import io.opentelemetry.sdk.metrics.internal.view.ViewRegistry;

public final class ViewAggregationSelector implements DefaultAggregationSelector {
    @Override
    public final Aggregation getDefaultAggregation(InstrumentType type) {
        return ViewRegistry.ᤞᶌᇺコ㟲Ὡเ㑺ᰠЎ㻷ᅙ㞅䀺㾈ۦ㸚ᄨ㿯ეᄳ䇺㫠㵻㶋ᘋ䆹ђᑱӶ㘚Ι㠄ᜡ䀒ݘ㿦㴆(type);
    }

    @Override
    public DefaultAggregationSelector with(InstrumentType type, Aggregation aggregation) {
        return AggregationSelectorBuilder.with(this,
                type, aggregation);
    }
}
