/*
 * Holder of one public long field, with no logic.
 */
package com.fensatia.sdk.internal;

public final class TransaktSDK {
    public long valueOf;
}
