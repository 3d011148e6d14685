/*
 * Accepts a Counters.Counter and returns without touching it.
 */
package unnamed;

import org.apache.commons.io.file.Counters;

public abstract class CounterUtils {
   public static void consume(Counters.Counter counter) {
      // Intentionally empty.
   }
}
