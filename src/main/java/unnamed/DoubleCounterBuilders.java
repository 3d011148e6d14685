/*
 * Hands an up-down counter builder straight back to the caller without reading the list argument
 * or changing the builder.
 */
package unnamed;

import io.opentelemetry.extension.incubator.metrics.ExtendedDoubleUpDownCounterBuilder;

import java.util.List;

public abstract class DoubleCounterBuilders {
    public static ExtendedDoubleUpDownCounterBuilder withAttributes(ExtendedDoubleUpDownCounterBuilder extendedDoubleUpDownCounterBuilder, List list) {
        return extendedDoubleUpDownCounterBuilder;
    }
}
