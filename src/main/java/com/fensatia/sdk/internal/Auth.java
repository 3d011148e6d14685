/*
 * Decodes a Vector into a flag and an integer. An empty vector gives false and 0. A leading
 * Boolean sets the flag, and an optional second BigInteger sets the number. A leading BigInteger
 * sets only the number and must stand alone, or the constructor throws.
 */
package com.fensatia.sdk.internal;

import java.math.BigInteger;
import java.util.Vector;

public final class Auth
{
    public final boolean getChallenge;
    public final int valueOf;

    public Auth(final Vector vector) {
        super();
        if (vector.size() == 0) {
            this.getChallenge = false;
            this.valueOf = 0;
            return;
        }
        if (vector.elementAt(0) instanceof Boolean) {
            this.getChallenge = (Boolean)vector.elementAt(0);
            if (vector.size() > 1) {
                // intValue keeps only the low 32 bits, so a value of 2^32 + 5 is stored as 5.
                this.valueOf = ((BigInteger)vector.elementAt(1)).intValue();
                return;
            }
            this.valueOf = 0;
        }
        else {
            this.getChallenge = false;
            this.valueOf = ((BigInteger)vector.elementAt(0)).intValue();
            if (vector.size() > 1) {
                throw new IllegalArgumentException("wrong sequence in constructor");
            }
        }
    }
}
