/*
 * Declares an empty final class with no members or behaviour.
 */
package com.fensatia.sdk.internal;

public final class SecureData {
}
