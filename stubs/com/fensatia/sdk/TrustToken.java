// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): a trust token.
package com.fensatia.sdk;

public class TrustToken {
    private final String token;
    private final String scope;

    public TrustToken(String token, String scope) {
        this.token = token;
        this.scope = scope;
    }

    public String getToken() {
        return token;
    }

    public String getScope() {
        return scope;
    }
}
