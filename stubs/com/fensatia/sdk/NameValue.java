// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): name/value pair of an auth or message.
package com.fensatia.sdk;

public interface NameValue {
    String getName();

    String getValue();
}
