/*
 * Turns a nested settings map into a collection of check objects, and keeps a separate map of
 * named entries supplied by callers. AppMultifactor walks the outer keys of the settings map. The
 * key "device_integrity" yields an uptimeMillis built from a fresh setForegroundTintMode, that
 * key's inner map and the Android context. Every other key yields a getRotation that holds only
 * the key. valueOf stores entries and values hands back that same backing map, so entries recorded
 * later show up in a map already returned.
 */
package com.fensatia.sdk.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AndroidCharacter implements getHeight {
    /**
     * Outer keys name checks; the inner map holds that check's own options and is passed to
     * uptimeMillis as is.
     */
    private final Map<java.lang.String, Map<java.lang.String, java.lang.String>> settings;
    /**
     * Starts empty and is filled only through valueOf; a repeated key replaces the earlier entry.
     */
    private final Map<java.lang.String, getConnectionContext.values> entries;
    private final Context context;
    // Bookkeeping counters updated on every call; the parity of each step is what the branches test.
    private static int counter = 0;
    private static int lastValue = 1;

    public AndroidCharacter(final Map<java.lang.String, Map<java.lang.String, java.lang.String>> settings, final Context context) {
        this.settings = settings;
        this.entries = new HashMap<>();
        this.context = context;
    }

    @Override
    public final Collection<getMeasuredHeightAndState> AppMultifactor() {
        final Collection<getMeasuredHeightAndState> collection = new ArrayList<>();
        lastValue = (counter + 105) % 128;
        int n = (counter + 105) % 2;
        for (final java.lang.String s : settings.keySet()) {
            counter = (lastValue + 63) % 128;
            int m = (lastValue + 63) % 2;
            // The hashCode test is only a quick pre-filter; equals decides, so a different string
            // with the same hash still falls through to getRotation.
            if (s.hashCode() == -49109852 && s.equals("device_integrity")) {
                final setForegroundTintMode setForegroundTintMode = new setForegroundTintMode();
                collection.add(new uptimeMillis(setForegroundTintMode, settings.get(s), context));
                continue;
            }
            collection.add(new getRotation(s));
        }
        return collection;
    }

    @Override
    public final void valueOf(final java.lang.String s, final getConnectionContext.values entries) {
        lastValue = (counter + 89) % 128;
        boolean b = (counter + 89) % 2 != 0;
        this.entries.put(s, entries);
        lastValue = (counter + 93) % 128;
        int n = (counter + 93) % 2;
    }

    @Override
    public final Map<java.lang.String, getConnectionContext.values> values() {
        final int base = counter;
        lastValue = (base + 125) % 128;
        boolean b = (base + 125) % 2 != 0;
        // This is the live map, not a copy, so entries added later through valueOf appear in a map
        // a caller already holds.
        final Map<java.lang.String, getConnectionContext.values> entries = this.entries;
        lastValue = (base + 89) % 128;
        int n = (base + 89) % 2;
        return entries;
    }
}
