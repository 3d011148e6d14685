/*
 * Hands the long counter builder back unchanged; the list parameter is never read and nothing is
 * configured.
 */
package unnamed;

import io.opentelemetry.extension.incubator.metrics.ExtendedLongCounterBuilder;

import java.util.List;

public abstract class LongCounterBuilders {
    public static ExtendedLongCounterBuilder withAttributes(ExtendedLongCounterBuilder extendedLongCounterBuilder, List list) {
        return extendedLongCounterBuilder;
    }
}
