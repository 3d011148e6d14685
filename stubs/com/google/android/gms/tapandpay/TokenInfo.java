// Stand-in for TapAndPay's token details (play-services-tapandpay, not served): one token of the in-memory wallet.
package com.google.android.gms.tapandpay;

public class TokenInfo {
    final String issuerTokenId;
    final String issuerName;
    String portfolioName;
    final String dpanLastFour;
    final String fpanLastFour;
    final int network;
    final int tokenServiceProvider;
    int tokenState;

    TokenInfo(String issuerTokenId, String issuerName, String portfolioName, String dpanLastFour, String fpanLastFour,
              int network, int tokenServiceProvider, int tokenState) {
        this.issuerTokenId = issuerTokenId;
        this.issuerName = issuerName;
        this.portfolioName = portfolioName;
        this.dpanLastFour = dpanLastFour;
        this.fpanLastFour = fpanLastFour;
        this.network = network;
        this.tokenServiceProvider = tokenServiceProvider;
        this.tokenState = tokenState;
    }

    public String getIssuerTokenId() { return issuerTokenId; }
    public String getIssuerName() { return issuerName; }
    public String getPortfolioName() { return portfolioName; }
    public String getDpanLastFour() { return dpanLastFour; }
    public String getFpanLastFour() { return fpanLastFour; }
    public int getNetwork() { return network; }
    public int getTokenServiceProvider() { return tokenServiceProvider; }
    public int getTokenState() { return tokenState; }
}
