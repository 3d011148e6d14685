// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): listener.
package com.fensatia.sdk.listener;

import com.fensatia.sdk.callback.FingerprintCallback;

import java.security.Signature;

public interface FingerprintListener {
    enum Reason { CERTIFICATE, AUTH }

    void authenticate(Reason reason, Signature signature, FingerprintCallback callback);

    void authenticateWithMessage(String message, Signature signature, FingerprintCallback callback);
}
