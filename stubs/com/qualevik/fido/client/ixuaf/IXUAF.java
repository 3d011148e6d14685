// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): the client's API.
package com.qualevik.fido.client.ixuaf;

import android.os.Bundle;

public interface IXUAF {
    boolean isInitialised();

    void initWithService(Bundle params, IXUAFCommService service, IXUAFInitialiseListener listener);

    void reset(IXUAFDeregisterEventListener listener);

    void registerHeadlessWithUsername(String username, IXUAFRegisterHeadlessEventListener listener);

    void authenticateHeadlessWithUserNameAndDescription(String username, String description, Bundle extras, HeadlessAuthenticationEventListener listener);

    Object getCurrentFidoOperation();
}
