/*
 * Accepts a Counters.PathCounters and returns without touching it.
 */
package unnamed;

import org.apache.commons.io.file.Counters;

public abstract class PathCounterUtils {
   public static void consume(Counters.PathCounters counters) {
      // Intentionally empty.
   }
}
