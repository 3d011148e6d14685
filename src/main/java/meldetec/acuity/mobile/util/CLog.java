/*
 * Forwards error logs to android.util.Log; the overload without a message logs the throwable's own
 * message, so that throwable must be non-null.
 */
package meldetec.acuity.mobile.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log for errors.
 */
public final class CLog {

    private CLog() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, throwable.getMessage(), throwable);
    }
}
