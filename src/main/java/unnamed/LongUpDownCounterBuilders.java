/*
 * Returns the same extended long up-down counter builder instance it receives, with no change.
 */
package unnamed;

import io.opentelemetry.extension.incubator.metrics.ExtendedLongUpDownCounterBuilder;

import java.util.List;

public abstract class LongUpDownCounterBuilders {
    public static ExtendedLongUpDownCounterBuilder upDownCounterBuilderIdentity(ExtendedLongUpDownCounterBuilder ex, List consumers) {
        return ex;
    }
}
