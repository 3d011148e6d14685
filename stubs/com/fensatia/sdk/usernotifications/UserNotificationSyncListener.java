// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.usernotifications;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.Service;

import java.util.List;

public interface UserNotificationSyncListener {
    void onStart(Service service);

    void onComplete(Service service, List<UserNotification> userNotifications);

    void onUpdate(Service service, List<UserNotification> addedUserNotifications, List<String> removedIds);

    void onError(Service service, Error error);
}
