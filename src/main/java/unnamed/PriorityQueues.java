/*
 * Builds an empty PriorityQueue ordered by the given comparator. A null comparator falls back to
 * natural ordering.
 */
package unnamed;

import java.util.Comparator;
import java.util.PriorityQueue;

public abstract class PriorityQueues {
    public static PriorityQueue newPriorityQueue(Comparator comparator) {
        return new PriorityQueue(comparator);
    }
}
