package unnamed;

import io.opentelemetry.sdk.metrics.internal.export.CardinalityLimitSelector;

public abstract class CardinalityLimitFactory {

    // Same limit for every instrument type.
    public static CardinalityLimitSelector defaultSelector() {
        // The lambda ignores its argument and always returns 2000.
        return e -> 2000;
    }
}
