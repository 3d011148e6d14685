package unnamed;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.function.IOConsumer;

/**
 * Helpers for IO consumers.
 */
public abstract class IoConsumers {
    // Reads the no-op constant when the class is loaded.
    static {
        // The local is discarded; the only effect is reading the constant during class
        // initialization.
        IOConsumer<?> consumer = IOConsumer.NOOP_IO_CONSUMER;
    }

    public static void noOp(Object t) {
        // NO-OP
    }

    /**
     * Gets the NOOP consumer.
     */
    public static IOConsumer noOpConsumer() {
        return IOConsumer.NOOP_IO_CONSUMER;
    }

    /**
     * Gets a consumer that calls the first consumer and then the second on the same item.
     */
    public static IOConsumer andThen(IOConsumer first,IOConsumer then) {
        // A null second consumer fails here with message "after"; a null first is not checked.
        return new ChainedIoConsumer(first,Objects.requireNonNull(then, "after"));
    }

    public static void acceptBoth(IOConsumer first, IOConsumer second, Object obj) throws IOException {
        // The second consumer runs only if the first returns without throwing.
        first.accept(obj);
        second.accept(obj);
    }
}
