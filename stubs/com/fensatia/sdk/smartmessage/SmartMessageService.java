// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the messages of one service, with their read status.
package com.fensatia.sdk.smartmessage;

import java.util.ArrayList;
import java.util.List;

public class SmartMessageService<T extends SmartMessage> {
    private final List<T> messages = new ArrayList<>();

    protected List<T> getMessages() {
        return new ArrayList<>(messages);
    }

    public void add(T message) {
        messages.add(message);
    }

    public void markAsRead(T message) {
        message.smartMessageStatus = SmartMessageStatus.READ;
    }

    public void markAsUnread(T message) {
        message.smartMessageStatus = SmartMessageStatus.UNREAD;
    }

    public void markAllAsRead(List<T> list) {
        for (T message : list) markAsRead(message);
    }

    public void markAllAsUnread(List<T> list) {
        for (T message : list) markAsUnread(message);
    }
}
