// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): push provider.
package com.fensatia.sdk.push.config;

public enum PushConfigType {
    FIREBASE_CLOUD_MESSAGING,
    HUAWEI_PUSH_KIT,
    NOT_SPECIFIED
}
