/*
 * Stores the eight values of an RSA private key in CRT form. The superclass receives the modulus
 * and private exponent along with a true flag, and the rest go into public fields; for example,
 * getAuthId holds p and getText holds qInv.
 */
package com.fensatia.sdk.internal;

import java.math.BigInteger;

public final class Runtime extends notifyAll {
    public BigInteger getAuthId;
    public BigInteger AppMultifactor;
    public BigInteger Auth;
    public BigInteger getId;
    public BigInteger getCategory;
    public BigInteger getText;

    public Runtime(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(true, modulus, privateExponent);
        this.AppMultifactor = publicExponent;
        this.getAuthId = p;
        this.Auth = q;
        this.getId = dP;
        this.getCategory = dQ;
        this.getText = qInv;
    }
}
