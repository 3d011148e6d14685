/*
 * Copies every entry of an Attributes set onto a mutable log record and returns that same record,
 * so calls can be chained.
 */
package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.sdk.logs.ReadWriteLogRecord;

public abstract class LogRecordAttributes {

    public static ReadWriteLogRecord setAttributes(ReadWriteLogRecord record, Attributes attributes) {
        // Null or empty attributes leave the record unchanged.
        if (attributes != null && !attributes.isEmpty()) {
            attributes.forEach((k, v) -> record.setAttribute((AttributeKey<Object>) k, v));

        }
        return record;
    }
}
