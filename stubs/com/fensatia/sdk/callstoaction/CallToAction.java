// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a call to action held by a service.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.NameValue;
import com.fensatia.sdk.smartmessage.SmartMessage;

import java.util.Collection;

public class CallToAction extends SmartMessage {
    private final String type;

    public CallToAction(String id, String serviceId, String title, String text, String type,
                        Collection<NameValue> nameValues, long creationTimestamp, long expiryTimestamp) {
        super(id, serviceId, title, text, nameValues, creationTimestamp, expiryTimestamp);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
