/*
 * Wraps an alias as a byte array that is compared by content, hashed, and written to a stream as a
 * one-byte length followed by the bytes; reading goes through Error.AppMultifactor.
 */
package com.fensatia.sdk.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AuthCategory$Companion implements EmCert {

	protected byte[] AppMultifactor = new byte[0];

    public AuthCategory$Companion() {
	}

	public AuthCategory$Companion(java.lang.String alias) {
        AppMultifactor = toBytes(alias);
	}

	public AuthCategory$Companion(byte[] alias) {
		AppMultifactor = alias;
	}

	public boolean equals(java.lang.Object that) {
		if (that == null || getClass() != that.getClass()) {
            return false;
        }
		return PinConstraints.values(AppMultifactor, ((AuthCategory$Companion) that).AppMultifactor);
	}

	/**
	 * Each byte is shifted left by its index mod 4 and summed, then 329 is added; the bytes {1,1}
	 * give 1+2+329 = 332.
	 */
	public int hashCode() {
		int sum = 0;
		for (int i = 0; i < AppMultifactor.length; i++) {
			sum += AppMultifactor[i] << (i % 4);
		}
		return 329 + sum;
	}

	public java.lang.String toString() {
		return "Alias{" + "alias=" + new java.lang.String(AppMultifactor) + '}';
	}

	public final void valueOf(DataOutputStream stream) throws IOException {
		stream.writeByte(AppMultifactor.length);
		stream.write(AppMultifactor);
	}
	
	public final void valueOf(DataInputStream stream) throws IOException {
		AppMultifactor = Error.AppMultifactor(stream);
	}

	/**
	 * Uses the platform default charset, as toString does when decoding.
	 */
	private static byte[] toBytes(java.lang.String alias) {
		return alias.getBytes();
	}

	/**
	 * False for null or empty bytes.
	 */
	public final boolean valueOf() {
		return this.AppMultifactor != null && this.AppMultifactor.length > 0;
	}
}
