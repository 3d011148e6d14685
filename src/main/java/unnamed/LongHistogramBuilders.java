/*
 * Returns the long histogram builder exactly as received, without reading the list argument.
 */
package unnamed;

import io.opentelemetry.api.metrics.LongHistogramBuilder;

import java.util.List;

public abstract class LongHistogramBuilders {
    public static LongHistogramBuilder withAttributes(LongHistogramBuilder longHistogramBuilder, List list) {
        return longHistogramBuilder;
    }
}
