// Stand-in for the face SDK (com.qualevik.sdk, not served): keeps the last frames with their scores.
package com.qualevik.sdk.face;

import java.util.ArrayDeque;
import java.util.Deque;

public class ScoreBuffer<T> {
    private final int capacity;
    private final long maxAgeMillis;
    private final Deque<Object[]> entries = new ArrayDeque<>();

    /** maxAgeMillis below 0 keeps entries regardless of age. */
    public ScoreBuffer(int capacity, long maxAgeMillis) {
        this.capacity = capacity;
        this.maxAgeMillis = maxAgeMillis;
    }

    public synchronized void add(T item, float score) {
        if (entries.size() == capacity) {
            entries.removeFirst();
        }
        entries.addLast(new Object[]{item, score, System.currentTimeMillis()});
    }

    /** The best-scored entry; clear empties the buffer afterwards. */
    @SuppressWarnings("unchecked")
    public synchronized T getBest(boolean clear) {
        Object[] best = null;
        for (Object[] e : entries) {
            boolean fresh = maxAgeMillis < 0 || System.currentTimeMillis() - (long) e[2] <= maxAgeMillis;
            if (fresh && (best == null || (float) e[1] > (float) best[1])) {
                best = e;
            }
        }
        if (clear) {
            entries.clear();
        }
        return best == null ? null : (T) best[0];
    }

    @SuppressWarnings("unchecked")
    public synchronized T getLatest() {
        return entries.isEmpty() ? null : (T) entries.getLast()[0];
    }

    public synchronized void clear() {
        entries.clear();
    }
}
