// Stand-in for Google's TapAndPay entry point (play-services-tapandpay, not served): hands out the in-memory wallet's client.
package com.google.android.gms.tapandpay;

import android.content.Context;

public interface TapAndPay {

    static TapAndPayClient getClient(Context context) {
        return new TapAndPayClient(context);
    }

    interface DataChangedListener {
        void onDataChanged();
    }
}
