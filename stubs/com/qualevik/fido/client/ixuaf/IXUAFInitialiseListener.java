// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): initialisation listener.
package com.qualevik.fido.client.ixuaf;

import com.qualevik.fido.client.sdk.core.Error;

import java.util.List;

public interface IXUAFInitialiseListener {
    void onInitialiseComplete();

    void onInitialiseFailed(int code, String message);

    void onInitialiseWarnings(List<Error> warnings);
}
