// Stand-in for the Google Pay screens that TapAndPay opens (play-services-tapandpay, not served): applies the request to the in-memory wallet, as if the user agreed, and returns the screen's result.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TapAndPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        setResult(TapAndPayClient.perform(this, getIntent(), data), data);
        finish();
    }
}
