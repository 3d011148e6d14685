/*
 * Handles read-status requests for user notifications and answers each one through a Cordova
 * CallbackContext. The single-notification methods find the notification by id with a linear scan
 * over the service's current list and apply the change. They then look it up again, so the reply
 * reflects the service's state after the change; a missing id in either lookup sends the shared
 * not-found error. The bulk methods mark every listed notification and reply with a freshly
 * fetched, converted list. Each reply carries the service id alongside its payload.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.usernotifications.UserNotification;
import com.fensatia.sdk.usernotifications.UserNotificationService;

import org.apache.cordova.CallbackContext;

import static com.fensatia.cordova.transaktsdk.JsonHelper.json;

public class UserNotificationReadStatusProcessor {
    void markUserNotificationAsRead(CallbackContext callbackContext, Service service, UserNotificationService userNotificationService, String userNotificationId) {
        UserNotification userNotification = getUserNotificationWithId(userNotificationService, userNotificationId);
        if (userNotification != null) {
            userNotificationService.markAsRead(userNotification);
            // Fetching again instead of reusing the old object returns whatever the service now
            // holds for this id. If the notification is gone after markAsRead, the caller gets the
            // not-found error rather than stale data.
            userNotification = getUserNotificationWithId(userNotificationService, userNotificationId);
            if (userNotification == null) {
                sendErrorMessage(service, callbackContext);
                return;
            }
            callbackContext.success(json(
                    Entry.get("userNotification", UserNotificationJsonConverter.convert(userNotification)),
                    Entry.get("serviceId", service.getServiceId())
            ));
        } else {
            sendErrorMessage(service, callbackContext);
        }
    }

    void markUserNotificationAsUnread(CallbackContext callbackContext, Service service, UserNotificationService userNotificationService, String userNotificationId) {
        UserNotification userNotification = getUserNotificationWithId(userNotificationService, userNotificationId);
        if (userNotification != null) {
            userNotificationService.markAsUnread(userNotification);
            userNotification = getUserNotificationWithId(userNotificationService, userNotificationId);
            if (userNotification == null) {
                sendErrorMessage(service, callbackContext);
                return;
            }
            callbackContext.success(json(
                    Entry.get("userNotification", UserNotificationJsonConverter.convert(userNotification)),
                    Entry.get("serviceId", service.getServiceId())
            ));
        } else {
            sendErrorMessage(service, callbackContext);
        }
    }

    void markAllUserNotificationsAsUnread(CallbackContext callbackContext, Service service, UserNotificationService userNotificationService) {
        // The list is fetched twice: once to mark every entry, and again afterwards so the reply
        // shows the statuses after the change.
        userNotificationService.markAllAsUnread(userNotificationService.getUserNotifications());
        callbackContext.success(json(
                Entry.get("userNotifications", UserNotificationJsonConverter.convert(userNotificationService.getUserNotifications())),
                Entry.get("serviceId", service.getServiceId())
        ));
    }

    void markAllUserNotificationsAsRead(CallbackContext callbackContext, Service service, UserNotificationService userNotificationService) {
        userNotificationService.markAllAsRead(userNotificationService.getUserNotifications());
        callbackContext.success(json(
                Entry.get("userNotifications", UserNotificationJsonConverter.convert(userNotificationService.getUserNotifications())),
                Entry.get("serviceId", service.getServiceId())
        ));
    }

    /**
     * A read-only lookup that replies with the notification's current fields, including
     * smartMessageStatus, and changes nothing.
     */
    void getUserNotificationMessageStatus(CallbackContext callbackContext, Service service, UserNotificationService userNotificationService, String userNotificationId) {
        UserNotification userNotification = getUserNotificationWithId(userNotificationService, userNotificationId);
        if (userNotification != null) {
            callbackContext.success(json(
                    Entry.get("userNotification", UserNotificationJsonConverter.convert(userNotification)),
                    Entry.get("serviceId", service.getServiceId())
            ));
        } else {
            sendErrorMessage(service, callbackContext);
        }
    }

    /**
     * Returns the first notification whose id equals the given one, or null when none matches. It
     * scans the whole list, and if ids repeat, the earliest entry wins.
     */
    private UserNotification getUserNotificationWithId(UserNotificationService userNotificationService, String id) {
        for (UserNotification userNotification : userNotificationService.getUserNotifications()) {
            if (userNotification.getId().equals(id)) {
                return userNotification;
            }
        }
        return null;
    }

    /**
     * Every lookup failure in this class goes through here, so callers get the same fixed message
     * whether the id never existed or vanished after marking.
     */
    private void sendErrorMessage(Service service, CallbackContext callbackContext) {
        callbackContext.error(json(
                Entry.get("error", "User notification not found"),
                Entry.get("error_description", "User notification not found"),
                Entry.get("serviceId", service.getServiceId())
        ));
    }
}
