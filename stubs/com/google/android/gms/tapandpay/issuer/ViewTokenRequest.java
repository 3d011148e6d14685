// Stand-in for TapAndPay's view-token request (play-services-tapandpay, not served).
package com.google.android.gms.tapandpay.issuer;

public class ViewTokenRequest {
    private String issuerTokenId;
    private int tokenServiceProvider;

    public String getIssuerTokenId() { return issuerTokenId; }
    public int getTokenServiceProvider() { return tokenServiceProvider; }

    public static class Builder {
        private final ViewTokenRequest request = new ViewTokenRequest();

        public Builder setIssuerTokenId(String issuerTokenId) { request.issuerTokenId = issuerTokenId; return this; }
        public Builder setTokenServiceProvider(int tokenServiceProvider) { request.tokenServiceProvider = tokenServiceProvider; return this; }
        public ViewTokenRequest build() { return request; }
    }
}
