/*
 * Abstract holder of one public int and two public string fields.
 */
package com.fensatia.sdk.internal;

public abstract class Transakt {
    public int values;
    public java.lang.String getChallenge;
    public java.lang.String valueOf;
}
