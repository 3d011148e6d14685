// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the operations on services and auths.
package com.fensatia.sdk;

import com.fensatia.sdk.callback.AuthAnswerCallback;
import com.fensatia.sdk.callback.OtpCallback;
import com.fensatia.sdk.callstoaction.CallToAction;
import com.fensatia.sdk.callstoaction.InitiateCallToActionCallback;

public interface Transakt {
    Service getService(String serviceId);

    void sendAuthAnswer(Auth auth, AuthAnswerCallback callback);

    void processOfflineAuthAnswer(Auth auth, OtpCallback callback);

    void initiateCallToAction(CallToAction callToAction, InitiateCallToActionCallback callback);
}
