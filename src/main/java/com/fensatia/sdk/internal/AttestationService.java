/*
 * Checked exception with no fields or constructors of its own; only its type carries meaning.
 */
package com.fensatia.sdk.internal;

public final class AttestationService extends Exception
{
}
