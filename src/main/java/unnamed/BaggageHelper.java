/*
 * Adds one key and value to a baggage builder with empty entry metadata, returning whatever put
 * returns.
 */
package unnamed;

import io.opentelemetry.api.baggage.BaggageBuilder;
import io.opentelemetry.api.baggage.BaggageEntryMetadata;

public abstract class BaggageHelper {
    public static BaggageBuilder putBaggage(BaggageBuilder builder, String key, String value) {
        return builder.put(key, value, BaggageEntryMetadata.empty());
    }
}
