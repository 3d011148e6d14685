// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): only its nested ExpiryWarning is used.
package com.qualevik.fido.client.sdk.core;

public interface INotifyUafResultCallback {
    class ExpiryWarning {
    }
}
