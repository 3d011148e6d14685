// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): push registration settings.
package com.fensatia.sdk.push.config;

public class PushConfig {
    private String senderId;
    private String token;
    private PushConfigType pushConfigType = PushConfigType.NOT_SPECIFIED;

    public PushConfig setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    public PushConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public PushConfig setPushConfigType(PushConfigType pushConfigType) {
        this.pushConfigType = pushConfigType;
        return this;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getToken() {
        return token;
    }

    public PushConfigType getPushConfigType() {
        return pushConfigType;
    }
}
