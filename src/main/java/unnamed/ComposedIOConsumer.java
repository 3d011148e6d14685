/*
 * An IOConsumer built from an IOFunction and a plain Consumer; each accepted value goes, with both
 * fields, to a FunctionCombinators helper, and chaining is handed to IoConsumers.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;

public final class ComposedIOConsumer implements IOConsumer {
    public final IOFunction function;
    public final Consumer consumer;

    public ComposedIOConsumer(IOFunction function, Consumer consumer) {
        this.function = function;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object value) throws IOException {
        FunctionCombinators.applyAndAccept(function,
                consumer,
                value);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // This instance is passed ahead of the argument, and any ordering between the two comes
        // from IoConsumers.andThen.
        return IoConsumers.andThen(this,
                consumer);
    }
}
