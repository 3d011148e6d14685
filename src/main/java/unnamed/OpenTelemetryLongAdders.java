/*
 * Reads an OpenTelemetry LongAdder's sum converted to other numeric types, and steps the adder up
 * or down by one through add.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.internal.concurrent.LongAdder;

public abstract class OpenTelemetryLongAdders {
    public static float sumAsFloat(LongAdder longAdder) {
        return longAdder.sum();
    }

    public static int sumAsInt(LongAdder longAdder) {
        // The cast keeps only the low 32 bits, so a sum of 4294967301 (2^32 + 5) reads as 5.
        return (int) longAdder.sum();
    }

    public static void increment(LongAdder longAdder) {
        longAdder.add(1L);
    }

    public static void decrement(LongAdder longAdder) {
        longAdder.add(-1L);
    }

    public static long sumAsLong(LongAdder longAdder) {
        return longAdder.sum();
    }

    public static double sumAsDouble(LongAdder longAdder) {
        return longAdder.sum();
    }
}
