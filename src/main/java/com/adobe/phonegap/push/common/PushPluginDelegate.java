/*
 * Declares the callbacks a push plugin implementation uses to read and set the app icon badge
 * count, pass notification extras, events and errors to the JavaScript side, and swap the push
 * callback context.
 */
package com.adobe.phonegap.push.common;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public interface PushPluginDelegate {

    int getApplicationIconBadgeNumber(Context context);

    void setApplicationIconBadgeNumber(Context context, int badgeCount);

    // JS Bridge
    void sendExtras(Bundle extras);
    void sendEvent(JSONObject json);
    void sendError(String message);

    // Internal
    void updatePushContext(CallbackContext pushContext);

}
