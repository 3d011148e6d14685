/*
 * Creates a new Android WebView TracingConfig builder on every call.
 */
package unnamed;

import android.webkit.TracingConfig;

public abstract class TracingConfigFactory {

    public static TracingConfig.Builder newBuilder() {
        return new TracingConfig.Builder();
    }
}
