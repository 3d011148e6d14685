package unnamed;

import java.io.Closeable;

import org.apache.commons.compress.archivers.examples.CloseableConsumer;

public abstract class Closeables {
   static {
      // Reads the constant so that its interface gets initialized.
      CloseableConsumer consumer = CloseableConsumer.CLOSING_CONSUMER;
   }

   /**
    * Does nothing with the argument. The static block runs on first use.
    */
   public static void closeQuietly(Closeable closeable) {
      // Intentionally empty.
   }
}
