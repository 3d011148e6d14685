package com.adobe.phonegap.push.huawei;

/**
 * Result codes are strings, so compare them with equals rather than as numbers.
 */
public class Constants {
    // Success code.
    public static final String RESULT_SUCESS = "0";

    // Error code. It is returned when the sending fails.
    public static final String RESULT_FAIL = "907122045";

    // Error code. It is returned when the token does not exist.
    public static final String TOKEN_NOT_EXISTS = "907135000";

    // Error code. It is returned when related parameters are empty.
    public static final String PARAMETR_IS_EMPTY = "907122042";
}
