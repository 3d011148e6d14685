// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): answer of one server call.
package com.qualevik.fido.client.ixuaf;

public interface IXUAFCommServiceListener {
    void onComplete(ServerCommResult result);
}
