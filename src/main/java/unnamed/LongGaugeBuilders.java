/*
 * Returns the very extended long gauge builder instance passed in, with no change.
 */
package unnamed;

import io.opentelemetry.extension.incubator.metrics.ExtendedLongGaugeBuilder;

import java.util.List;

public abstract class LongGaugeBuilders {
    public static ExtendedLongGaugeBuilder gaugeBuilderIdentity(ExtendedLongGaugeBuilder ex, List consumers) {
        return ex;
    }
}
