/*
 * Answers two phone-state questions from Android system services: whether eSIM is usable and
 * whether a call is active or ringing.
 */
package com.soldato.container.apminterceptor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import com.soldato.container.Utils.ContextUtil;

public class PhoneStateUtils {

    /**
     * Checks if the device supports eSIM by checking the EuiccManager.
     */
    public static boolean isESIMSupported(Context context) {
        EuiccManager euiccManager;
        // The EUICC service exists only from API 28 (P), so older versions keep a null manager and
        // the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            euiccManager = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
        } else {
            euiccManager = null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && euiccManager != null && euiccManager.isEnabled();
    }

    /**
     * Checks if there's an ongoing or ringing call.
     */
    public static boolean isOnPhoneCall() {
        try {
            // Uses the shared ContextUtil context rather than the passed-in one used for eSIM; a
            // null context or service falls through to false.
            Context context = ContextUtil.getContext();
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    int callState = telephonyManager.getCallState();
                    // Any state other than idle counts as being on a call.
                    return callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and treated as not on a call.
            e.printStackTrace();
        }
        return false;
    }
}
