// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): the app side of the server calls.
package com.qualevik.fido.client.ixuaf;

import android.os.Bundle;

public interface IXUAFCommService {
    void serviceAuthenticate(String username, String message, String sessionKey, IXUAFCommServiceListener listener);

    void serviceRegister(String message, IXUAFCommServiceListener listener);

    void serviceRequestAuthenticationWithParams(Bundle params, IXUAFCommServiceListener listener);

    void serviceRequestDeregistration(String username, IXUAFCommServiceListener listener);

    void serviceRequestRegistrationPolicy(IXUAFCommServiceListener listener);

    void serviceRequestRegistrationWithUsername(String username, IXUAFCommServiceListener listener);

    void serviceSubmitFailedAuthData(Bundle errorResponseData, IXUAFCommServiceListener listener);

    void serviceUpdate(String message, String updateData, IXUAFCommServiceListener listener);
}
