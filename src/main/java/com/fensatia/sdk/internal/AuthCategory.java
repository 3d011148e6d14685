/*
 * Flattens a Vector of Vectors of two-element Vectors into a Hashtable, each inner pair mapping
 * its first element to its second; a later pair with the same key replaces the earlier one.
 */
package com.fensatia.sdk.internal;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AuthCategory {
	public final Hashtable valueOf = new Hashtable();

	public AuthCategory(Vector pairs) {
		Enumeration enumeration = pairs.elements();
		while (enumeration.hasMoreElements()) {
			Vector pair = (Vector)enumeration.nextElement();
			for (int i = 0; i < pair.size(); i++) {
				Vector c = (Vector)pair.elementAt(i);
				if (c.size() != 2) {
					throw new IllegalArgumentException("badly sized pair");
				}
				this.valueOf.put(c.elementAt(0), c.elementAt(1));				
			}
		}
	}

	/**
	 * Equal when both tables have the same size and every key here maps to an equal value there;
	 * keys must be Strings or the cast throws.
	 */
	public final boolean equals(java.lang.Object obj) {
		boolean eq = false;

		if (obj instanceof AuthCategory) {
			if (this.valueOf.size() == ((AuthCategory)obj).valueOf.size()) {
				Dictionary javaPairs = ((AuthCategory)obj).valueOf;
				Enumeration enumeration = this.valueOf.keys();
				eq = true;
				java.lang.String key = null;
				while (enumeration.hasMoreElements() && eq) {
					key = (java.lang.String)enumeration.nextElement();
					java.lang.Object javaValue = javaPairs.get(key);
					if (javaValue == null || !this.valueOf.get(key).equals(javaValue)) {
						eq = false;
					}
				}
			}
		}
		
		return eq;
	}

	public final int hashCode() {
		return 0;
	}
}
