// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): deregistration listener.
package com.qualevik.fido.client.ixuaf;

public interface IXUAFDeregisterEventListener {
}
