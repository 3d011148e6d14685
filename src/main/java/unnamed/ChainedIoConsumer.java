/*
 * Combines two IOConsumer instances into one consumer. Its accept and andThen calls both delegate
 * to static IoConsumers helpers, passing either the stored pair or this object.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;

public final class ChainedIoConsumer implements IOConsumer {
    public final IOConsumer first;
    public final IOConsumer second;

    public ChainedIoConsumer(IOConsumer first, IOConsumer second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object obj) throws IOException {
        IoConsumers.acceptBoth(this.first, this.second, obj);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return IoConsumers.andThen(this, consumer);
    }
}
