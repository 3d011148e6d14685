/*
 * Returns the same extended long histogram builder instance it receives, making no change to it.
 */
package unnamed;

import io.opentelemetry.extension.incubator.metrics.ExtendedLongHistogramBuilder;

import java.util.List;

public abstract class ExtendedLongHistogramBuilders {
    public static ExtendedLongHistogramBuilder histogramBuilderIdentity(ExtendedLongHistogramBuilder ex, List consumers) {
        return ex;
    }
}
