// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a user notification held by a service.
package com.fensatia.sdk.usernotifications;

import com.fensatia.sdk.NameValue;
import com.fensatia.sdk.smartmessage.SmartMessage;

import java.util.Collection;

public class UserNotification extends SmartMessage {
    public UserNotification(String id, String serviceId, String title, String text,
                            Collection<NameValue> nameValues, long creationTimestamp, long expiryTimestamp) {
        super(id, serviceId, title, text, nameValues, creationTimestamp, expiryTimestamp);
    }
}
