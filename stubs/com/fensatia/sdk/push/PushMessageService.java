// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): sorts a push message: a "fensatia" field, or a uuid with an encrypted payload.
package com.fensatia.sdk.push;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

import java.util.Map;

public class PushMessageService {
    private final Service service;

    public PushMessageService(Service service) {
        this.service = service;
    }

    public void handle(PushMessage message, PushMessageServiceCallback callback) {
        Map<String, String> data = message.getData();
        if (service == null) {
            callback.onError(Error.SERVICE_UNAVAILABLE);
        } else if (!isEmpty(data.get("fensatia"))) {
            callback.onSuccess(new PushMessageServiceResult(service, PushMessageServiceResult.Type.FENSATIA_MESSAGE));
        } else if (!isEmpty(data.get("uuid")) && !isEmpty(data.get("encrypted_payload"))) {
            callback.onSuccess(new PushMessageServiceResult(service, PushMessageServiceResult.Type.AUTH_VIA_PUSH));
        } else {
            callback.onError(Error.MALFORMED_PAYLOAD);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
