/*
 * Composes an IOFunction with an IOConsumer: accept passes the value and both stored parts to
 * FunctionCombinators.acceptComposed, and andThen chains a further consumer through IoConsumers.
 * Both parts are fixed at construction.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;

public final class ComposedIOConsumer2 implements IOConsumer {
   public final IOFunction ioFunction;
   public final IOConsumer consumer;

   public ComposedIOConsumer2(IOFunction ioFunction, IOConsumer consumer) {
      this.ioFunction = ioFunction;
      this.consumer = consumer;
   }

   @Override
   public final void accept(Object value) throws IOException {
      FunctionCombinators.acceptComposed(this.ioFunction, this.consumer, value);
   }

   @Override
   public IOConsumer andThen(IOConsumer after) {
      return IoConsumers.andThen(this, after);
   }
}
