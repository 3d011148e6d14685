// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): headless registration listener.
package com.qualevik.fido.client.ixuaf;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;

public interface IXUAFRegisterHeadlessEventListener {
    void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] warnings);

    void onReadyToAuthenticate(AuthenticatorChoiceGroup group);

    void onRegistrationComplete();

    void onRegistrationFailed(Error error);

    void onUserLockWarning();
}
