/*
 * Holder of one public array of getToken values.
 */
package com.fensatia.sdk.internal;

public final class TrustToken {
    public getToken valueOf[];
}
