/*
 * Mutable holder of public string, long and getMinSize fields, with no logic.
 */
package com.fensatia.sdk.internal;

public final class TextBox {
    public java.lang.String AppMultifactor;
    public java.lang.String valueOf;
    public java.lang.String getChallenge;

    public long values;
    public java.lang.String getAuthId;
    public getMinSize getId;
    public java.lang.String getText;
}
