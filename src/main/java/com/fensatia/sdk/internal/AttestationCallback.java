/*
 * Short-circuits getOsPrivilege.AppMultifactor: the argument is cast to Vector and, when
 * handler.getAuthId accepts it, null is returned; otherwise the superclass handles it.
 */
package com.fensatia.sdk.internal;

import java.util.Vector;

public class AttestationCallback extends getOsPrivilege
{
    onError handler;

    public AttestationCallback(final onError handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final java.lang.Object AppMultifactor(final java.lang.Object o) {
        if (this.handler.getAuthId((Vector)o)) {
            return null;
        }
        return super.AppMultifactor(o);
    }
}
