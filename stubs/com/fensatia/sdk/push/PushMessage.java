// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a push message's data fields.
package com.fensatia.sdk.push;

import java.util.Map;

public class PushMessage {
    private final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
