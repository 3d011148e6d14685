package com.elvarix.meldetec.daonfido.utils;

import java.util.Date;

import meldetec.acuity.cordova.plugins.analytics.AnalyticsAdapterImpl;

public class DateUtil {

    /** The analytics store's date format, so the FIDO events sort with the others. */
    public static String getFormattedDate(Date date) {
        return AnalyticsAdapterImpl.getFormattedDate(date);
    }
}
