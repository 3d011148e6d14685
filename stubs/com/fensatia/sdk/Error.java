// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): error codes.
package com.fensatia.sdk;

public enum Error {
    SERVICE_UNAVAILABLE,
    AUTH_INVALID,
    CALL_TO_ACTION_INVALID,
    MALFORMED_PAYLOAD
}
