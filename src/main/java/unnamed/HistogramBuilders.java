package unnamed;

import io.opentelemetry.api.metrics.DoubleHistogramBuilder;

import java.util.List;

public abstract class HistogramBuilders {

    // The boundaries are ignored; the builder is returned unchanged.
    public static DoubleHistogramBuilder withBucketBoundaries(DoubleHistogramBuilder builder, List boundaries) {
        // Returning the same instance keeps fluent chaining on the caller's builder.
        return builder;
    }
}
