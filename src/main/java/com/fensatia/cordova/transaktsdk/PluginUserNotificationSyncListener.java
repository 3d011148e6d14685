/*
 * Relays user notification sync events for a service to one JavaScript callback. Each SDK event
 * becomes a JSON object with an event key (onStart, onComplete, onUpdate or onError) plus
 * serviceId. Notification lists are converted by UserNotificationJsonConverter and removed ids by
 * IdJsonConverter. Every result is sent as OK with keepCallback, so one registered callback
 * receives the whole stream, errors included. Until setCallbackContext is called, events are
 * logged and dropped.
 */
package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.IdJsonConverter.convertIds;
import static com.fensatia.cordova.transaktsdk.JsonHelper.json;
import static com.fensatia.cordova.transaktsdk.StringConstants.*;
import static com.fensatia.cordova.transaktsdk.UserNotificationJsonConverter.convert;

import android.util.Log;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.usernotifications.UserNotification;
import com.fensatia.sdk.usernotifications.UserNotificationSyncListener;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

class PluginUserNotificationSyncListener implements UserNotificationSyncListener {

    private CallbackContext callbackContext;

    @Override
    public void onStart(Service service) {
        if (callbackContext != null) {
            sendPluginResult(json(
                    Entry.get(EVENT, ON_START),
                    Entry.get(SERVICE_ID, service.getServiceId())));
        } else {
            Log.w(LOG_TAG, "UserNotificationSyncListener.onStart invoked but no callback has been set.");
        }
    }

    @Override
    public void onComplete(Service service, List<UserNotification> userNotifications) {
        if (callbackContext != null) {
            // Conversion happens after the null check, so no JSON is built when no callback is
            // set.
            JSONArray userNotificationsJsonArray = convert(userNotifications);
            sendPluginResult(json(
                    Entry.get(EVENT, ON_COMPLETE),
                    Entry.get(SERVICE_ID, service.getServiceId()),
                    Entry.get(USER_NOTIFICATIONS, userNotificationsJsonArray)));
        } else {
            Log.w(LOG_TAG, "UserNotificationSyncListener.onComplete invoked but no callback has been set.");
        }
    }

    @Override
    public void onUpdate(Service service, List<UserNotification> addedUserNotifications, List<String> removedIds) {
        if (callbackContext != null) {
            // onUpdate sends added notifications and removed ids under two separate keys, whereas
            // onComplete sends a single list under userNotifications.
            JSONArray addedUserNotificationsJsonArray = convert(addedUserNotifications);
            JSONArray removedIdsJsonArray = convertIds(removedIds);
            sendPluginResult(json(
                    Entry.get(EVENT, ON_UPDATE),
                    Entry.get(SERVICE_ID, service.getServiceId()),
                    Entry.get(ADDED_USER_NOTIFICATIONS, addedUserNotificationsJsonArray),
                    Entry.get(REMOVED_IDS, removedIdsJsonArray)));
        } else {
            Log.w(LOG_TAG, "UserNotificationSyncListener.onUpdate invoked but no callback has been set.");
        }
    }

    @Override
    public void onError(Service service, com.fensatia.sdk.Error error) {
        if (callbackContext != null) {
            // Errors also go out with OK status and a kept callback, so JavaScript must check the
            // event key rather than wait for Cordova's error callback.
            sendPluginResult(json(
                    Entry.get(EVENT, ON_ERROR),
                    Entry.get(SERVICE_ID, service.getServiceId()),
                    Entry.get(ERROR, error.name()),
                    Entry.get(ERROR_DESCRIPTION, error.toString())));
        } else {
            Log.w(LOG_TAG, "UserNotificationSyncListener.onError invoked but no callback has been set.");
        }
    }

    private void sendPluginResult(JSONObject result) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        // Without keepCallback, Cordova would drop the callback after the first event and later
        // events would have nowhere to go.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Replacing the context redirects all later events; the earlier context receives nothing more.
     */
    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
