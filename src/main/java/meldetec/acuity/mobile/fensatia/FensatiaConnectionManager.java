/*
 * Disconnects the SDK when the app stays in the background and reconnects it when the app returns.
 * It registers itself with the application's focus manager on construction. onFocusLost schedules
 * a delayed disconnect on a main-thread Handler, and onFocusGained cancels anything pending before
 * asking TransaktSDKManager to connect. It also extends BroadcastReceiver and exposes a public
 * filter and permission, but its receive handler only logs.
 */
package meldetec.acuity.mobile.fensatia;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import meldetec.acuity.mobile.config.MainConfig;
import meldetec.acuity.mobile.lifecycle.FocusChangedListener;
import meldetec.acuity.mobile.main.MainApplication;

import com.fensatia.sdk.TransaktSDK;

public class FensatiaConnectionManager extends BroadcastReceiver implements FocusChangedListener {

    private static final String TAG = FensatiaConnectionManager.class.getSimpleName();

    /**
     * Built from APPLICATION_ID plus ".DISCONNECT_SDK", so the action differs for each application
     * ID.
     */
    private static final String DISCONNECT_ACTION = MainConfig.APPLICATION_ID + ".DISCONNECT_SDK";
    public static final String DISCONNECT_PERMISSION = MainConfig.APPLICATION_ID + ".permission.DISCONNECT_SDK";
    public static final IntentFilter DISCONNECT_FILTER = new IntentFilter(DISCONNECT_ACTION);

    private final MainApplication mainApplication;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TransaktSDK transaktSDK;

    /**
     * Manage connection to the Fensatia service
     * @param application The application.
     */
    public FensatiaConnectionManager(Application application) {
        this.mainApplication = ((MainApplication) application);
        this.mainApplication.getFocusManager().addListener(this);
        this.transaktSDK = mainApplication.getTransaktSDKManager().getTransaktSDK();
    }

/*
 * Only logs the received broadcast.
 */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
    }

    public void disconnectAfterDelay() {
        Log.d(TAG,"disconnectAfterDelay: transaktSDK.isConnected=" + (transaktSDK != null ? transaktSDK.isConnected() : "null") + " - " + MainConfig.BACKGROUND_CONNECTION_TIMEOUT);
        // Nothing is scheduled when the SDK is null or not connected at the moment focus is lost.
        if (transaktSDK != null && transaktSDK.isConnected())
            try {
                // The Runnable runs on the main looper after BACKGROUND_CONNECTION_TIMEOUT. Each
                // call posts another Runnable, and cancelDisconnect removes them all.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"disconnectAfterDelay: handler.postDelayed called: " + MainConfig.BACKGROUND_CONNECTION_TIMEOUT);
                        transaktSDK.disconnect();
                    }
                }, MainConfig.BACKGROUND_CONNECTION_TIMEOUT);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                if (MainConfig.DEBUG) e.printStackTrace();
            }
    }

    public void cancelDisconnect() {
        Log.d(TAG,"cancelDisconnect");
        try {
            // A null token removes every pending callback and message on this handler, and only
            // this class posts to it.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {}
    }


/*
 * App has gone to the foreground.
 */
    @Override
    public void onFocusGained() {
        Log.d(TAG,"onFocusGained: transaktSDK.isConnected=" + (transaktSDK != null ? transaktSDK.isConnected() : "null") + " getAppStatusCurrent=" + this.mainApplication.getAppStatusCurrent());
        cancelDisconnect();
        TransaktSDKManager transaktSDKManager = mainApplication.getTransaktSDKManager();
        // Connects only when the SDK is initialised, not connected, and no connect is already in
        // progress, so repeated focus gains don't start parallel connects.
        if (transaktSDKManager != null && transaktSDKManager.isInitialised() && !transaktSDK.isConnected() && !transaktSDKManager.isConnecting()) {
            // No connect is made here while the app is still starting.
            if (this.mainApplication.getAppStatusCurrent() != MainApplication.APP_STATUS_STARTING) {
                Log.d(TAG, "onFocusGained: call getTransaktSDKManager.doConnect");
                transaktSDKManager.connectToFensatia();
            }
        }
    }

/*
 * App has gone to the background.
 */
    @Override
    public void onFocusLost() {
        Log.d(TAG,"onFocusLost: isTerminating=" + mainApplication.isTerminating());
        // A terminating app gets no delayed disconnect, and any pending one is dropped.
        if (!mainApplication.isTerminating()) {
            disconnectAfterDelay();
        } else {
            cancelDisconnect();
        }
    }
}
