// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): transaction data pushed to the app.
package com.fensatia.sdk;

public class TData {
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
