// Stand-in for TapAndPay's push-provisioning request (play-services-tapandpay, not served): the issuer's opaque card and what the wallet shows of it.
package com.google.android.gms.tapandpay.issuer;

public class PushTokenizeRequest {
    private byte[] opaquePaymentCard;
    private String displayName;
    private String lastDigits;
    private int network;
    private int tokenServiceProvider;
    private UserAddress userAddress;

    public String getDisplayName() { return displayName; }
    public String getLastDigits() { return lastDigits; }
    public int getNetwork() { return network; }
    public int getTokenServiceProvider() { return tokenServiceProvider; }

    public static class Builder {
        private final PushTokenizeRequest request = new PushTokenizeRequest();

        public Builder setOpaquePaymentCard(byte[] opaquePaymentCard) { request.opaquePaymentCard = opaquePaymentCard; return this; }
        public Builder setDisplayName(String displayName) { request.displayName = displayName; return this; }
        public Builder setLastDigits(String lastDigits) { request.lastDigits = lastDigits; return this; }
        public Builder setNetwork(int network) { request.network = network; return this; }
        public Builder setTokenServiceProvider(int tokenServiceProvider) { request.tokenServiceProvider = tokenServiceProvider; return this; }
        public Builder setUserAddress(UserAddress userAddress) { request.userAddress = userAddress; return this; }
        public PushTokenizeRequest build() { return request; }
    }
}
