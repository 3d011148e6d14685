// Stand-in for TapAndPay's token status (play-services-tapandpay, not served): a token's state and whether it is the selected one.
package com.google.android.gms.tapandpay;

public class TokenStatus {
    private final int tokenState;
    private final boolean selected;

    TokenStatus(int tokenState, boolean selected) {
        this.tokenState = tokenState;
        this.selected = selected;
    }

    public int getTokenState() { return tokenState; }
    public boolean isSelected() { return selected; }
}
