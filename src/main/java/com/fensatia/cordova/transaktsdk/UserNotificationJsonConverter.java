/*
 * Turns SDK user notifications into org.json values for the Cordova bridge. The list overload runs
 * each notification through the single-notification overload and collects the results into a
 * JSONArray. The single overload converts the notification's name/value pairs to a nested array
 * first, then builds one JSONObject from its fields.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.usernotifications.UserNotification;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.fensatia.cordova.transaktsdk.JsonHelper.json;

class UserNotificationJsonConverter {

    private UserNotificationJsonConverter() {
    }

    /**
     * Keeps the input order, and an empty list gives an empty array.
     */
    static JSONArray convert(List<UserNotification> userNotifications) {
        JSONArray array = new JSONArray();
        for (UserNotification userNotification : userNotifications) {
            array.put(convert(userNotification));
        }
        return array;
    }

    static JSONObject convert(UserNotification userNotification) {
        JSONArray nameValues = NameValueJsonConverter.nameValuesToJson(userNotification.getNameValues());
        // Each key becomes a field of the returned object, so renaming one changes the shape that
        // every caller of this converter receives.
        return json(
                Entry.get("id", userNotification.getId()),
                Entry.get("serviceId", userNotification.getServiceId()),
                Entry.get("title", userNotification.getTitle()),
                Entry.get("text", userNotification.getText()),
                Entry.get("nameValues", nameValues),
                Entry.get("expiryTimestamp", userNotification.getExpiryTimestamp()),
                Entry.get("creationTimestamp", userNotification.getCreationTimestamp()),
                Entry.get("smartMessageStatus", userNotification.getSmartMessageStatus())
        );
    }

}
