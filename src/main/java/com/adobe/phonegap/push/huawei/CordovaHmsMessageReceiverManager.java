/*
 * Keeps one static, process-wide list of receivers. Each outgoing bundle or incoming remote
 * message is broadcast to every receiver in registration order, and the result reports whether any
 * receiver accepted it.
 */
package com.adobe.phonegap.push.huawei;

import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class CordovaHmsMessageReceiverManager {
    /**
     * Private and only appended to, so receivers stay registered for the life of the process. An
     * object passed to register twice is kept twice and called twice.
     */
    private static List<CordovaHmsMessageReceiver> receivers = new ArrayList<CordovaHmsMessageReceiver>();

    public static void register(CordovaHmsMessageReceiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Every receiver is called even after one returns true, so all of them see the message. The
     * result is true if at least one accepted it, and false when none are registered.
     */
    public static boolean sendMessage(Bundle message) {
        boolean proceed = false;
        for (CordovaHmsMessageReceiver r : receivers) {
            if (r.sendMessage(message)) {
                proceed = true;
            }
        }
        return proceed;
    }

    /**
     * Uses the same any-of rule as sendMessage, applied to incoming remote messages.
     */
    public static boolean onMessageReceived(RemoteMessage remoteMessage) {
        boolean proceed = false;
        for (CordovaHmsMessageReceiver r : receivers) {
            if (r.onMessageReceived(remoteMessage)) {
                proceed = true;
            }
        }
        return proceed;
    }
}
