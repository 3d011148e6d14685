// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the calls to action of one service, with their read status.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.smartmessage.SmartMessageService;

import java.util.List;

public class CallToActionService extends SmartMessageService<CallToAction> {
    public List<CallToAction> getCallsToAction() {
        return getMessages();
    }
}
