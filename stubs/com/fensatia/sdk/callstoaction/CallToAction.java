// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a call to action held by a service.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.NameValue;
import com.fensatia.sdk.smartmessage.SmartMessageStatus;

import java.util.Collection;

public class CallToAction {
    private final String id;
    private final String serviceId;
    private final String title;
    private final String text;
    private final String type;
    private final Collection<NameValue> nameValues;
    private final long creationTimestamp;
    private final long expiryTimestamp;
    SmartMessageStatus smartMessageStatus = SmartMessageStatus.UNREAD;

    public CallToAction(String id, String serviceId, String title, String text, String type,
                        Collection<NameValue> nameValues, long creationTimestamp, long expiryTimestamp) {
        this.id = id;
        this.serviceId = serviceId;
        this.title = title;
        this.text = text;
        this.type = type;
        this.nameValues = nameValues;
        this.creationTimestamp = creationTimestamp;
        this.expiryTimestamp = expiryTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Collection<NameValue> getNameValues() {
        return nameValues;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public SmartMessageStatus getSmartMessageStatus() {
        return smartMessageStatus;
    }
}
