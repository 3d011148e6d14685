// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): headless authentication listener.
package com.qualevik.fido.client.ixuaf;

import com.qualevik.fido.client.sdk.core.Error;

public interface HeadlessAuthenticationEventListener {
    void onAuthenticationComplete();

    void onAuthenticationFailed(Error error);

    void onReadyToAuthenticate(AuthenticatorChoiceGroup group);
}
