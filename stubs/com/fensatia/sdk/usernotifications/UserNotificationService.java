// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the user notifications of one service, with their read status.
package com.fensatia.sdk.usernotifications;

import com.fensatia.sdk.smartmessage.SmartMessageService;

import java.util.List;

public class UserNotificationService extends SmartMessageService<UserNotification> {
    public List<UserNotification> getUserNotifications() {
        return getMessages();
    }
}
