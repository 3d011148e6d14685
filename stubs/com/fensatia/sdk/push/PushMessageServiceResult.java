// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): which service a push message was for, and its kind.
package com.fensatia.sdk.push;

import com.fensatia.sdk.Service;

public class PushMessageServiceResult {
    public enum Type { FENSATIA_MESSAGE, AUTH_VIA_PUSH }

    private final Service service;
    private final Type type;

    public PushMessageServiceResult(Service service, Type type) {
        this.service = service;
        this.type = type;
    }

    public Service getService() {
        return service;
    }

    public Type getType() {
        return type;
    }
}
