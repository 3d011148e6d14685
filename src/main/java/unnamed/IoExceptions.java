/*
 * Wraps a checked IOException as the cause of a new UncheckedIOException and returns it without
 * throwing.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class IoExceptions {
    public static UncheckedIOException toUnchecked(IOException exception) {
        return new UncheckedIOException(exception);
    }
}
