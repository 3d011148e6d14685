/*
 * Broadcast receiver tied to one ComponentActivity that reacts to four native actions.
 * getIntentFilter lists those actions for registration, and onReceive logs each event before
 * dispatching on its action. Both the connection-error and the retry actions recreate the
 * activity, but only while it is resumed. The JS-error action only logs, and the hide action does
 * nothing.
 */
package meldetec.acuity.cordova.plugins.broadcaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

public class CDVBroadcastReceiver extends BroadcastReceiver {

    private final ComponentActivity mainActivity;
    static final String TAG = "CDVBroadcastReceiver";

    public CDVBroadcastReceiver(ComponentActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The receiver should be registered with this filter; its four actions match the cases in
     * onReceive.
     */
    public static IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("meldetecNativeJsError");
        filter.addAction("meldetecNativeShowConnectionError");
        filter.addAction("meldetecNativeRetryConnectionWebView");
        filter.addAction("meldetecNativeHideFSP");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle dataBundle = intent.getExtras();
        Log.d(TAG, String.format("Native event [%s] received with data [%s]", intent.getAction(), dataBundle));
        // The cases mirror getIntentFilter; an action matching no case has no effect.
        switch (intent.getAction()) {
            case "meldetecNativeJsError":
                handleNativeJSErrorAction();
                break;
            case "meldetecNativeShowConnectionError":
                handleNativeShowConnectionError();
                break;
            case "meldetecNativeRetryConnectionWebView": {
                handleNativeRetryWebViewAction();
                break;
            }
            // Received and logged above, but no further action is taken.
            case "meldetecNativeHideFSP":
                break;
        }
    }

    private void handleNativeJSErrorAction() {
        Log.d(TAG, "Handle JS Error");
    }

    private void handleNativeShowConnectionError() {
        Log.d(TAG, "Handle Connection Error");
        restartWebview();
    }

    private void handleNativeRetryWebViewAction() {
        restartWebview();
    }

    /**
     * Recreating an activity that is not resumed is skipped, and the request is dropped rather
     * than delayed.
     */
    private void restartWebview() {
        // Only recreate the activity while it is resumed
        if (!this.mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        this.mainActivity.recreate();
    }
}
