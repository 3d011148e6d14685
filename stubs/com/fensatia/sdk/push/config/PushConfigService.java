// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): holds the push configuration.
package com.fensatia.sdk.push.config;

public class PushConfigService {
    private PushConfig pushConfig = new PushConfig();

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public void updatePushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }
}
