/*
 * Returns a new DoubleAdder, with a sum of zero, on each call.
 */
package unnamed;

import java.util.concurrent.atomic.DoubleAdder;

public abstract class DoubleAdderFactory {
   public static DoubleAdder create() {
      return new DoubleAdder();
   }
}
