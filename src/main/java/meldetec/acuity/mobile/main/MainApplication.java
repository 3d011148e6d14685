/*
 * Sets up the app at process start and holds state shared across components. onCreate defers
 * initialisation to the main looper. There it creates the TransaktSDKManager, a notification
 * channel, a disconnect receiver and a global auth listener, then configures Instana monitoring
 * and registers lifecycle callbacks that drive the FocusManager. Other components read and update
 * the app status, the ROB flag and the AuthManager through the public accessors. The auth listener
 * uses the app status to decide whether an incoming auth also posts a notification, and
 * onTerminate removes the listeners added at start.
 */
package meldetec.acuity.mobile.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import meldetec.acuity.mobile.config.MainConfig;
import meldetec.acuity.mobile.fensatia.AuthManager;
import meldetec.acuity.mobile.fensatia.FensatiaConnectionManager;
import meldetec.acuity.mobile.fensatia.TransaktSDKManager;
import meldetec.acuity.mobile.lifecycle.FocusLifecycleCallbacks;
import meldetec.acuity.mobile.lifecycle.FocusManager;
import meldetec.acuity.mobile.lifecycle.FocusManagerWorker;
import meldetec.acuity.mobile.util.CLog;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Service;
import com.fensatia.sdk.listener.AuthListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.instana.android.Instana;
import com.instana.android.core.InstanaConfig;
import com.instana.android.core.SuspendReportingType;
import com.instana.android.instrumentation.HTTPCaptureConfig;

public class MainApplication extends Application {

    /**
     * Captured at construction; the start-up logs report elapsed milliseconds from this value.
     */
    private final long start = System.currentTimeMillis();

    private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Values for appStatusCurrent; apart from the initial STARTING, this class never changes the
     * status itself, and updates arrive through setAppStatusCurrent.
     */
    public static final int APP_STATUS_STARTING = 0;
    public static final int APP_STATUS_STARTED_FOCUS_GAINED = 1;
    public static final int APP_STATUS_STARTED_FOCUS_LOST = 2;

    private TransaktSDKManager transaktSDKManager;
    private boolean terminating = false;
    private final AuthManager authManager = new AuthManager();
    private GlobalAuthListener globalAuthListener = new GlobalAuthListener();

    private final FocusManager focusManager = new FocusManagerWorker();

    private int appStatusCurrent = APP_STATUS_STARTING;
    private boolean isRobRunning = false;

    private ActivityLifecycleCallbacks focusLifecycleCallbacks;

    /**
     * Receives auths from the SDK once initTransakt registers it; every auth is first recorded in
     * authManager.
     */
    private class GlobalAuthListener implements AuthListener {
        @Override
        public void onAuthReceived(final Service service, final Auth auth) {
            Log.d(TAG, "onAuthReceived: appStatusCurrent=" + appStatusCurrent + " Service=" + service.toString() + " Auth=" + auth.toString());
            authManager.setAuth(service, auth);
            // A notification is posted only while the SDK is connected and the status is
            // APP_STATUS_STARTED_FOCUS_LOST; in STARTING or FOCUS_GAINED the auth is only stored.
            if (transaktSDKManager != null) {
                if (transaktSDKManager.getTransaktSDK().isConnected() &&
                        appStatusCurrent == APP_STATUS_STARTED_FOCUS_LOST
                ) {
                    NotificationManager.showNotification(getApplicationContext(), service.getName(), auth.getText());
                }
            }
        }

        @Override
        public void onOfflineAuthReceived(final Service service, final Auth auth) {
            // Offline auths always notify, whatever the status or connection, with the text
            // prefixed by "OFFLINE AUTH: ".
            NotificationManager.showNotification(getApplicationContext(), service.getName(), "OFFLINE AUTH: " + auth.getText());
        }

        private void setupDefaultNotificationChannel() {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String CHANNEL_ID = "Meldetec Bank";
            String CHANNEL_NAME = "Example Bank";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Description of the channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Posting to the main looper runs this block after onCreate has returned, still on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // initTransakt must come before initInstana, because setInstanaUserId reads
                    // transaktSDKManager and falls back to "no_id_found" while it is null.
                    initTransakt();
                    initInstana();
                    terminating = false;
                    focusLifecycleCallbacks = new FocusLifecycleCallbacks(focusManager, "MainActivity");
                    registerActivityLifecycleCallbacks(focusLifecycleCallbacks);
                    Log.d(TAG, "onCreate Success: " + (System.currentTimeMillis() - start) + "ms");
                } catch (Exception e) {
                    // An exception stops the remaining steps; for example, a failure in
                    // initTransakt leaves Instana unconfigured and no lifecycle callbacks
                    // registered. The exception is logged, not rethrown.
                    CLog.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        });
    }

    private void initInstana() {
        String apiKey = "YOUR_INSTANA_APP_KEY";
        String backEndUrl = "https://eum-blue-saas.instana.io/mobile";
        InstanaConfig config = new InstanaConfig(apiKey, backEndUrl);
        // HTTP requests are captured automatically, and reporting is held back while the device is
        // on a cellular connection.
        config.setHttpCaptureConfig(HTTPCaptureConfig.AUTO);
        config.setCollectionEnabled(true);
        config.setSuspendReporting(SuspendReportingType.CELLULAR_CONNECTION);

        Instana.setup(this, config);
        Instana.setGooglePlayServicesMissing(!isGooglePlatform());
        setInstanaUserId();
        setAppStartMetaTags();
    }

    private void setAppStartMetaTags() {
        String env = "RELEASE";
        if (MainConfig.DEBUG) {
            env = "DEBUG";
        }
        Instana.getMeta().put("Environment", env);
        Instana.getMeta().put("OsPlatform", "google");
        Instana.getMeta().put("AppVersion", "2.7.17");
        Instana.getMeta().put("DeviceModel", Build.MODEL);
        Instana.getMeta().put("DeviceName", Build.MANUFACTURER);
        // Build.VERSION.CODENAME is "REL" on release builds of Android, so this tag normally
        // carries that value rather than a version name.
        Instana.getMeta().put("SystemName", Build.VERSION.CODENAME);
        Instana.getMeta().put("SystemVersion", getAndroidVersion());
        Instana.getMeta().put("SessionID", Instana.getSessionId());
    }

    private void setInstanaUserId() {
        String userId = "no_id_found";
        if (transaktSDKManager != null) {
            userId = transaktSDKManager.getEmCert(getApplicationContext(), userId);
        }
        Instana.setUserId(userId);
    }

    private String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example, SDK_INT 33 with RELEASE "13" gives "(SDK: 33-13)".
        return "(SDK: " + sdkVersion + "-" + release + ")";
    }

    private boolean isGooglePlatform() {
        boolean hasPlatform = false;
        // Any result other than SUCCESS, such as services missing or needing an update, counts as
        // not a Google platform.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            hasPlatform = true;
        }
        return hasPlatform;
    }

    public void setROBRunning(boolean robRunning) {
        isRobRunning = robRunning;
    }

    public boolean isROBRunning() {
        return isRobRunning;
    }

    public TransaktSDKManager getTransaktSDKManager() {
        return transaktSDKManager;
    }

    public FocusManager getFocusManager() {
        return focusManager;
    }

    public int getAppStatusCurrent() {
        return appStatusCurrent;
    }

    public void setAppStatusCurrent(int appStatusCurrent) {
        this.appStatusCurrent = appStatusCurrent;
    }

    private void initTransakt() {
        transaktSDKManager = new TransaktSDKManager(this);

        // NotificationChannel exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupDefaultNotificationChannel();
        }

        // Only senders holding the given permission can deliver DISCONNECT_FILTER broadcasts to
        // FensatiaConnectionManager; with the null handler, onReceive runs on the main thread.
        registerReceiver(new FensatiaConnectionManager(this), FensatiaConnectionManager.DISCONNECT_FILTER, "meldetec.acuity.mobile.prod.permission.DISCONNECT_SDK", null);

        // globalAuthListener is attached only when the SDK instance exists; otherwise no auth
        // reaches this class or produces a notification.
        if (transaktSDKManager.getTransaktSDK() != null) {
            transaktSDKManager.getTransaktSDK().addListener(globalAuthListener);
        }

        Log.d(TAG, "initTransakt Success: " + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
        try {
            terminating = true;
            // Removes the lifecycle callbacks and listeners added at start; any exception here is
            // ignored.
            unregisterActivityLifecycleCallbacks(focusLifecycleCallbacks);
            if (transaktSDKManager != null) {
                transaktSDKManager.removeAllListeners();
                if (transaktSDKManager.getTransaktSDK() != null) {
                    transaktSDKManager.getTransaktSDK().removeListener(globalAuthListener);
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isTerminating() {
        return terminating;
    }

    public AuthManager getAuhManager() {
        return authManager;
    }

    private void setupDefaultNotificationChannel() {
        // Android's NotificationManager is fully qualified because this package's own
        // NotificationManager class shares the simple name.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The channel id must match the one used by NotificationManager.showNotification;
        // re-creating an existing channel id does not duplicate it.
        String CHANNEL_ID = "Meldetec Bank";
        String CHANNEL_NAME = "Example Bank";
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription("Description of the channel");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(mChannel);
    }

}
