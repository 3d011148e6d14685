// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the calls to action of one service, with their read status.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.smartmessage.SmartMessageStatus;

import java.util.ArrayList;
import java.util.List;

public class CallToActionService {
    private final List<CallToAction> callsToAction = new ArrayList<>();

    public List<CallToAction> getCallsToAction() {
        return new ArrayList<>(callsToAction);
    }

    public void add(CallToAction callToAction) {
        callsToAction.add(callToAction);
    }

    public void markAsRead(CallToAction callToAction) {
        callToAction.smartMessageStatus = SmartMessageStatus.READ;
    }

    public void markAsUnread(CallToAction callToAction) {
        callToAction.smartMessageStatus = SmartMessageStatus.UNREAD;
    }

    public void markAllAsRead(List<CallToAction> list) {
        for (CallToAction callToAction : list) markAsRead(callToAction);
    }

    public void markAllAsUnread(List<CallToAction> list) {
        for (CallToAction callToAction : list) markAsUnread(callToAction);
    }
}
