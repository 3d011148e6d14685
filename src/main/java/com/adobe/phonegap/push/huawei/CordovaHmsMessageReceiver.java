/*
 * Abstract base for push message handlers. Creating an instance of any subclass registers it with
 * the static manager, which then hands each bundle or remote message to it.
 */
package com.adobe.phonegap.push.huawei;

import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;

public abstract class CordovaHmsMessageReceiver {

    public CordovaHmsMessageReceiver() {
        // Registration runs before the subclass constructor body, so the manager can hold the
        // object while its own fields are still unset.
        CordovaHmsMessageReceiverManager.register(this);
    }

    abstract public boolean sendMessage(Bundle message);

    abstract public boolean onMessageReceived(RemoteMessage remoteMessage);
}
