/*
 * An IOConsumer whose accept passes the item to IoConsumers.noOp, which does nothing.
 */
package unnamed;

import org.apache.commons.io.function.IOConsumer;

/**
 * {@link IOConsumer} whose accept does nothing.
 */
public final class NoOpIoConsumer implements IOConsumer {
    @Override
    public final void accept(Object t) {
        IoConsumers.noOp(t);
    }

    /**
     * A null after makes IoConsumers.andThen throw NullPointerException before any chaining.
     */
    @Override
    public IOConsumer andThen(IOConsumer after) {
        return IoConsumers.andThen(this,after);
    }
}
