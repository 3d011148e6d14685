// Stand-in for TapAndPay's is-tokenized query (play-services-tapandpay, not served): the card's last digits, network, service provider and issuer.
package com.google.android.gms.tapandpay.issuer;

public class IsTokenizedRequest {
    private String identifier;
    private int network;
    private int tokenServiceProvider;
    private String issuerName;

    public String getIdentifier() { return identifier; }
    public int getNetwork() { return network; }
    public int getTokenServiceProvider() { return tokenServiceProvider; }
    public String getIssuerName() { return issuerName; }

    public static class Builder {
        private final IsTokenizedRequest request = new IsTokenizedRequest();

        public Builder setIdentifier(String identifier) { request.identifier = identifier; return this; }
        public Builder setNetwork(int network) { request.network = network; return this; }
        public Builder setTokenServiceProvider(int tokenServiceProvider) { request.tokenServiceProvider = tokenServiceProvider; return this; }
        public Builder setIssuerName(String issuerName) { request.issuerName = issuerName; return this; }
        public IsTokenizedRequest build() { return request; }
    }
}
