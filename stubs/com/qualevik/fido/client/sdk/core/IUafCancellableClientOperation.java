// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): an operation whose UI can be cancelled.
package com.qualevik.fido.client.sdk.core;

public interface IUafCancellableClientOperation {
    void cancelAuthenticationUI();
}
