/*
 * Owns the single SDK instance: the constructor sets the access point, initialises the SDK, and
 * records success in initComplete. connectToFensatia starts a connection only when init succeeded
 * and no connection or attempt already exists. The connecting flag stays set until the SDK reports
 * success or an error. Registered OTP and fingerprint listeners are kept in lists, and the inner
 * classes fan SDK events out to them in registration order. getEmCert reads a stored certificate
 * ID from SecureStorage.
 */
package meldetec.acuity.mobile.fensatia;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import meldetec.acuity.mobile.config.MainConfig;
import meldetec.acuity.mobile.main.SecureStorage;
import meldetec.acuity.mobile.util.CLog;

import com.fensatia.sdk.Otp;
import com.fensatia.sdk.Service;
import com.fensatia.sdk.TransaktSDK;
import com.fensatia.sdk.callback.ConnectCallback;
import com.fensatia.sdk.callback.FingerprintCallback;
import com.fensatia.sdk.listener.FingerprintListener;
import com.fensatia.sdk.listener.OtpListener;
import com.fensatia.sdk.listener.RegisterListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the Fensatia TransaktSDK, handling initiation, connections and disconnections
 */
public class TransaktSDKManager {

    private static final String TAG = TransaktSDKManager.class.getSimpleName();
    /**
     * Start time for latency logs. It is set at construction for the init timing and reset at each
     * connect for the connect and probe timings.
     */
    private long starttime = System.currentTimeMillis();
    private final List<RegisterListener> registerListeners = new ArrayList<>();
    private final List<OtpListener> otpListeners = new ArrayList<>();
    private final List<FingerprintListener> fingerprintListeners = new ArrayList<>();

    private boolean initComplete = false;
    private boolean connecting = false;
    private TransaktSDK transaktSDK;

    public TransaktSDKManager(Application application) {
        TransaktSDK.getConfig().setAccessPoint(MainConfig.ACCESS_ID);
        // If init throws, initComplete stays false and transaktSDK stays null. connectToFensatia
        // then does nothing, and isInitialised reports false to FensatiaConnectionManager.
        try {
            this.transaktSDK = TransaktSDK.init(application);
            this.initComplete = true;
            Log.d(TAG, "TransaktSDK.init Success: " + (System.currentTimeMillis() - starttime) + "ms");
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            if (MainConfig.DEBUG) e.printStackTrace();
        }
    }

    public TransaktSDK getTransaktSDK() {
        return transaktSDK;
    }

    public synchronized boolean isInitialised() {
        return initComplete;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /**
     * Shares the instance lock with isConnecting and isInitialised, so the guard check and the
     * setting of connecting happen together. A call made while a connect is pending does nothing.
     */
    public synchronized void connectToFensatia() {
        Log.d(TAG, "doConnect initComplete=" + initComplete + " connecting=" + connecting);
        if (transaktSDK != null && initComplete && !connecting && !transaktSDK.isConnected()) {
            // Set before connect is called, so a second call arriving in the meantime is refused.
            // Both callbacks clear it, so the next focus gain can retry after an error.
            connecting = true;
            starttime = System.currentTimeMillis();
            // Runs only when DEBUG is set.
            if (MainConfig.DEBUG) testEMR();
            transaktSDK.connect(new ConnectCallback() {
                @Override
                public void onSuccess() {
                    connecting = false;
                    Log.d(TAG, "doConnect Receiver Success: " + (System.currentTimeMillis() - starttime) + "ms");
                }

                @Override
                public void onError(com.fensatia.sdk.Error error) {
                    connecting = false;
                    Log.e(TAG, "doConnect Receiver onError: " + error.toString() + " / " + (System.currentTimeMillis() - starttime) + "ms");
                }
            });
        }
    }

    /**
     * Runs on its own thread because the DNS lookup and socket connect block. It resolves the
     * access point host, opens a TCP connection to port 443 with a 5000 ms timeout, and closes it.
     * It then logs the address, any error message, and the milliseconds since starttime. Failures
     * are only logged, never rethrown.
     */
    private void testEMR() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = "unknown"; String error = "None";
                try {
                    InetAddress inetAddress = InetAddress.getByName(MainConfig.ACCESS_ID + ".ita.entersect.co.za");
                    ip = inetAddress.getHostAddress();
                    Socket s = new Socket();
                    SocketAddress socketAddress = new InetSocketAddress(MainConfig.ACCESS_ID + ".ita.entersect.co.za", 443);
                    s.connect(socketAddress,5000);
                    s.close();
                } catch (Exception e) { error = e.getLocalizedMessage(); Log.e(TAG, e.getLocalizedMessage()); }
                Log.d(TAG, "Test EMR=" + MainConfig.ACCESS_ID + ".ita.entersect.co.za EMR IP=" + ip + " Error=" + error + " Latency=" + (System.currentTimeMillis() - starttime) + "ms");
            }
        });
        thread.start();
    }

    /**
     * Returns this so registrations can be chained. The list allows duplicates, so a listener
     * added twice is called twice, and one remove drops only its first copy.
     */
    public TransaktSDKManager addListener(OtpListener listener) {
        otpListeners.add(listener);
        return this;
    }

    public TransaktSDKManager removeListener(OtpListener listener) {
        otpListeners.remove(listener);
        return this;
    }

    public TransaktSDKManager addListener(FingerprintListener listener) {
        fingerprintListeners.add(listener);
        return this;
    }

    public TransaktSDKManager removeListener(FingerprintListener listener) {
        fingerprintListeners.remove(listener);
        return this;
    }

    public void removeAllListeners() {
        // Walks from the end, so removing by index never shifts an entry that has not yet been
        // visited.
        for (int i = otpListeners.size() - 1; i >= 0; i--) {
            Log.d(TAG, "removeListener: otpListeners at " + i);
            otpListeners.remove(i);
        }
        for (int i = fingerprintListeners.size() - 1; i >= 0; i--) {
            Log.d(TAG, "removeListener: fingerprintListeners at " + i);
            fingerprintListeners.remove(i);
        }
    }

    /**
     * Example: a stored value of {"emCertId":"123456789"} returns "123456789". An ID of any other
     * length, a missing key, bad JSON, or no stored item at all returns defaultValue.
     */
    public String getEmCert(Context context, String defaultValue) {
        String result = defaultValue;
        SecureStorage secureStorage = new SecureStorage();
        String emCertJSON = secureStorage.getItem(context,"emCert");
        if (emCertJSON != null) {
            String emCert = null;
            try {
                JSONObject emCertObj = new JSONObject(emCertJSON);
                emCert = emCertObj.getString("emCertId");
                if (emCert != null && emCert.length() == 9) {
                    Log.d(TAG, "EMCert retrieved from SecureStorage: " + emCert);
                    result = emCert;
                }
            } catch (JSONException e) {
                CLog.e(TAG, e.getLocalizedMessage(), e);
            }
        }
        return  result;
    }

    private class OtpListeners implements OtpListener {
        @Override
        public void onOtpUpdated(Service service, Otp otp) {
            // Listeners must not add or remove OTP listeners inside this callback, because the
            // for-each iterator over the ArrayList would then throw
            // ConcurrentModificationException.
            for (OtpListener otpListener : otpListeners)
                otpListener.onOtpUpdated(service,otp);
        }
    }

    private class FingerprintListeners implements FingerprintListener {

        @Override
        public void authenticate(Reason reason, Signature signature, FingerprintCallback callback) {
            // Each fingerprint request from the SDK goes to every registered listener with the
            // same callback, so more than one listener can answer it.
            for (FingerprintListener fingerprintListener : fingerprintListeners)
                fingerprintListener.authenticate(reason, signature,callback);
        }

        @Override
        public void authenticateWithMessage(String message, Signature signature, FingerprintCallback callback) {
            for (FingerprintListener fingerprintListener : fingerprintListeners)
                fingerprintListener.authenticateWithMessage(message, signature, callback);
        }
    }
}
