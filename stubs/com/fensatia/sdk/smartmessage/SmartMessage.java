// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): what a call to action and a user notification share, with the read status their service keeps.
package com.fensatia.sdk.smartmessage;

import com.fensatia.sdk.NameValue;

import java.util.Collection;

public class SmartMessage {
    private final String id;
    private final String serviceId;
    private final String title;
    private final String text;
    private final Collection<NameValue> nameValues;
    private final long creationTimestamp;
    private final long expiryTimestamp;
    SmartMessageStatus smartMessageStatus = SmartMessageStatus.UNREAD;

    protected SmartMessage(String id, String serviceId, String title, String text,
                           Collection<NameValue> nameValues, long creationTimestamp, long expiryTimestamp) {
        this.id = id;
        this.serviceId = serviceId;
        this.title = title;
        this.text = text;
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
