// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the user notifications of one service, with their read status.
package com.fensatia.sdk.usernotifications;

import com.fensatia.sdk.smartmessage.SmartMessageStatus;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationService {
    private final List<UserNotification> userNotifications = new ArrayList<>();

    public List<UserNotification> getUserNotifications() {
        return new ArrayList<>(userNotifications);
    }

    public void add(UserNotification userNotification) {
        userNotifications.add(userNotification);
    }

    public void markAsRead(UserNotification userNotification) {
        userNotification.smartMessageStatus = SmartMessageStatus.READ;
    }

    public void markAsUnread(UserNotification userNotification) {
        userNotification.smartMessageStatus = SmartMessageStatus.UNREAD;
    }

    public void markAllAsRead(List<UserNotification> list) {
        for (UserNotification userNotification : list) markAsRead(userNotification);
    }

    public void markAllAsUnread(List<UserNotification> list) {
        for (UserNotification userNotification : list) markAsUnread(userNotification);
    }
}
