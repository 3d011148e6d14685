/*
 * Maps a client id and challenge bytes to response bytes.
 */
package com.fensatia.sdk.internal;

import java.io.IOException;

public interface SecureDataFailed {
    byte[] getAuthId(java.lang.String clientId, byte[] challenge) throws IOException;
}
