/*
 * Keeps an ordered list of items that can be added, removed and read back as an unmodifiable view.
 * Each method first advances the two static counters shared by all instances.
 */
package com.fensatia.sdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartMessageStatus<T> {
    // Rolling counters that only select control paths; the other parity ends in an exception.
    private static int removeCounter;
    private static int addCounter = 1;

    private final List<T> items = new ArrayList();

    public final SmartMessageStatus<T> getChallenge(T t) {
        int i = (addCounter + 43) % 128;
        removeCounter = i;
        if (i % 2 != 0) {
            // On this branch the item is added and then the division's ArithmeticException
            // propagates, so the caller sees both the change and the exception.
            items.add(t);
            try {
                int i1 = 89 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        items.add(t);
        return this;
    }

    public SmartMessageStatus<T> AppMultifactor(T t) {
        int i = (removeCounter + 97) % 128;
        addCounter = i;
        if ((i % 2 == 0 ? 'A' : '\u001d') != '\u001d') {
            // On this branch the item is removed before the ArithmeticException propagates.
            items.remove(t);
            try {
                int i1 = 82 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        // List.remove(Object) removes only the first equal element. An item that is not present
        // leaves the list unchanged.
        items.remove(t);
        return this;
    }

    public List<T> getAuthId() {
        int i = (addCounter + 97) % 128;
        removeCounter = i;
        if (i % 2 != 0) {
            Collections.unmodifiableList(items);
            java.lang.Object obj = null;
            obj.hashCode();
            throw null;
        }
        // The view reflects later adds and removes but rejects any change made through it.
        List<T> unmodifiableList = Collections.unmodifiableList(items);
        int i2 = (removeCounter + 39) % 128;
        addCounter = i2;
        if ((i2 % 2 == 0 ? '\'' : 'U') != 'U') {
            try {
                int i3 = 12 / 0;
            } catch (Throwable th2) {
                throw th2;
            }
        }
        return unmodifiableList;
    }
}
