/*
 * Static helpers return OpenTelemetry SDK metric aggregations, each by delegating to one internal
 * view class; the no-argument methods return that class's shared instance or default, the others
 * build a configured one.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.internal.view.Base2ExponentialHistogramAggregation;
import io.opentelemetry.sdk.metrics.internal.view.DefaultAggregation;
import io.opentelemetry.sdk.metrics.internal.view.DropAggregation;
import io.opentelemetry.sdk.metrics.internal.view.ExplicitBucketHistogramAggregation;
import io.opentelemetry.sdk.metrics.internal.view.LastValueAggregation;
import io.opentelemetry.sdk.metrics.internal.view.SumAggregation;

import java.util.List;

public abstract class AggregationFactory {

    public static Aggregation dropAggregation() {
        return DropAggregation.getInstance();
    }

    public static Aggregation sumAggregation() {
        return SumAggregation.getInstance();
    }

    public static Aggregation lastValueAggregation() {
        return LastValueAggregation.getInstance();
    }

    /**
     * Boundaries go straight to the SDK's create call; nothing here copies, sorts or checks them.
     */
    public static Aggregation explicitBucketHistogram(List<Double> boundaries) {
        return ExplicitBucketHistogramAggregation.create(boundaries);
    }

    public static Aggregation defaultExplicitBucketHistogram() {
        return ExplicitBucketHistogramAggregation.getDefault();
    }

    /**
     * Both limits reach the SDK unchecked; the no-argument overload below takes the SDK default
     * instead.
     */
    public static Aggregation base2ExponentialHistogram(
            int maxBuckets, int maxScale) {
        return Base2ExponentialHistogramAggregation.create(maxBuckets, maxScale);
    }

    public static Aggregation base2ExponentialHistogram() {
        return Base2ExponentialHistogramAggregation.getDefault();
    }

    public static Aggregation defaultAggregation() {
        return DefaultAggregation.getInstance();
    }
}
