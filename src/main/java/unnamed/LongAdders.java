/*
 * Creates a new LongAdder on each call; its sum starts at zero.
 */
package unnamed;

import java.util.concurrent.atomic.LongAdder;

public abstract class LongAdders {
    public static LongAdder newLongAdder() {
        return new LongAdder();
    }
}
