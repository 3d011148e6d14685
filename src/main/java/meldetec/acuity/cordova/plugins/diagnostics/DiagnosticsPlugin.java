/*
 * Cordova plugin that answers three JavaScript actions with diagnostic JSON: an HTTP latency
 * probe, the camera, notification and location permission states, and a description of the active
 * network. execute matches the action name, and for latency also checks the argument count. It
 * then queues the work on Cordova's thread pool, so blocking DNS, HTTP and system-service calls
 * run off the calling thread. Each worker reports through the shared CallbackContext, either
 * success with a JSONObject or error with a short message. Any exception that escapes a worker
 * becomes an error result. SignalStrength supplies the bucket names used in the network result.
 */
package meldetec.acuity.cordova.plugins.diagnostics;

import static androidx.core.content.PermissionChecker.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsPlugin extends CordovaPlugin {

    private static final String TAG = "DiagnosticsPlugin";
    /**
     * These strings must equal the action names passed from JavaScript, since execute matches them
     * exactly.
     */
    private static final String ACTION_LATENCY = "latencyTest";
    private static final String ACTION_PERMISSIONS = "permissionsCheck";
    private static final String ACTION_NETWORK = "networkInformation";

    /**
     * Returns true once work is queued and false for an unknown action or bad latency arguments,
     * which Cordova reports as an invalid action. The actual result arrives later from the worker
     * thread through callbackContext.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        Log.d(TAG, "action=" + action + " args=" + args.toString());
        switch (action) {
            case ACTION_LATENCY:
                // Latency needs exactly two arguments, the URL string and the timeout in
                // milliseconds. A wrong count returns false without calling the callback.
                if(args.length() != 2) {
                    Log.e(TAG, "Invalid args");
                    return false;
                }
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doLatencyTest(callbackContext,args);
                        } catch (Exception ex){
                            Log.e(TAG, "Failed to gather latency information", ex);
                            callbackContext.error("Failed to gather latency information");
                        }
                    }
                });
                return true;
            case ACTION_PERMISSIONS:
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkPermissions(callbackContext);
                        } catch (Exception ex){
                            Log.e(TAG, "Failed to gather permission data", ex);
                            callbackContext.error("Failed to gather permission data");
                        }
                    }
                });
                return true;
            case ACTION_NETWORK:
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getNetworkCapabilities(callbackContext);
                        } catch (Exception ex){
                            Log.e(TAG, "Failed to gather network capability information", ex);
                            callbackContext.error("Failed to gather network capability information");
                        }
                    }
                });
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds three booleans: camera, notifications and location. Location reflects only
     * ACCESS_FINE_LOCATION, so an app granted only coarse location reads false here.
     */
    private void checkPermissions(CallbackContext callbackContext) throws JSONException {
        JSONObject permissions = new JSONObject();
        if (PermissionChecker.checkSelfPermission(cordova.getContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED) {
            permissions.put("camera", true);
        } else {
            permissions.put("camera", false);
        }
        // This is the app-level notification switch reported by NotificationManagerCompat, not a
        // runtime permission check.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(cordova.getContext()).areNotificationsEnabled();
        if (areNotificationsEnabled) {
            permissions.put("notifications", true);
        } else {
            permissions.put("notifications", false);
        }

        if (PermissionChecker.checkSelfPermission(cordova.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            permissions.put("location", true);
        } else {
            permissions.put("location", false);
        }

        Log.d(TAG, "checkPermissions=" + permissions.toString());
        if(permissions.length() > 0) {
            callbackContext.success(permissions);
        } else {
            callbackContext.error("No data available");
        }
    }

    /**
     * Times the whole probe from method entry: argument reading, URL parsing, DNS resolution and a
     * HEAD request. The reported latency therefore includes the lookup, not just the HTTP round
     * trip. URL and DNS failures still call success, with an error key and latency 0, so
     * JavaScript must inspect the keys rather than rely on the error callback.
     */
    private void doLatencyTest(CallbackContext callbackContext, JSONArray jsonArray) throws JSONException {
        JSONObject res = new JSONObject();
        long start = System.currentTimeMillis();
        String httpUrl = jsonArray.getString(0);
        // Applied as both connect and read timeout, so a slow server can take up to about twice
        // this value before failing. A value of 0 means HttpURLConnection waits indefinitely. A
        // negative value makes setConnectTimeout throw, which lands in the generic connect-error
        // catch.
        int timeout = jsonArray.getInt(1);

        if(!httpUrl.startsWith("https://") && !httpUrl.startsWith("http://")){
            httpUrl = "https://" + httpUrl;
        }
        URL url = null;
        long latency = 0;
        try {
            url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            // A malformed URL is reported through success, with dns-error set to "URL Error" and
            // latency 0.
            res.put("dns-error", "URL Error");
            res.put("latency", 0L);
            Log.d(TAG, url + ": doLatencyTest=" + res.toString());
            Throwable cause = e.getCause();
            Log.d(TAG,Log.getStackTraceString(cause != null ? cause.getCause() : null));
            callbackContext.success(res);
            return;
        }

        //DNS Check
        try {
            // Resolves the host first so that an unknown host is reported as dns-error rather than
            // the generic connect-error below. Only whether resolution succeeds matters; the
            // address is discarded.
            InetAddress address = InetAddress.getByName(url.getHost());
            if(address != null) {
                address.getHostAddress();
            }
        } catch (UnknownHostException e) {
            res.put("dns-error", "DNS Error");
            res.put("latency", 0L);
            Log.d(TAG, url + ": doLatencyTest=" + res.toString());
            callbackContext.success(res);
            return;
        }

        HttpURLConnection urlConnection = null;
        try {
            //DO NOT follow redirects
            //Open the connection to the URL
            urlConnection = (HttpURLConnection) url.openConnection();
            // With redirects off, a 3xx response ends the probe, so the timing covers only the
            // first hop.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.setRequestMethod("HEAD");
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestMethod("HEAD");
            // The status code is ignored. Reading it forces the request to be sent and the
            // response headers to arrive, which is the point the timing measures to.
            urlConnection.getResponseCode();
        } catch (SocketTimeoutException e) {
            // A timeout still runs the finally block, so latency reports roughly the time spent
            // waiting, alongside connect-error.
            res.put("connect-error", "Timeout: " + timeout + "ms");
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            res.put("connect-error", "No connection");
            Log.e(TAG, e.toString());
        } finally {
            // Latency is measured only when openConnection returned an object. If openConnection
            // itself threw, latency stays 0 even though time has passed.
            if(urlConnection != null) {
                urlConnection.disconnect();
                long end = System.currentTimeMillis();
                latency = end - start;
            }
        }

        res.put("latency", latency);

        Log.d(TAG,  url + ": doLatencyTest=" + res.toString());
        callbackContext.success(res);
    }

    /**
     * Reports whether the active network is validated, its bandwidth estimates, its trust and VPN
     * flags, its type name and a signal bucket. Any exception is caught and reported as "No data
     * available".
     */
    private void getNetworkCapabilities(CallbackContext callbackContext) {
        JSONObject res = null;
        try {
            res = new JSONObject();
            ConnectivityManager connectivityManager = ((ConnectivityManager) cordova.getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            Network network = connectivityManager.getActiveNetwork();

            int strength = -1;
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            //NO INTERNET
            if(currentNetworkInfo == null || networkCapabilities == null || netInfo == null){
                // A null from any of the three lookups counts as offline. This branch omits
                // user-has-trusted-network and vpn-detected, so callers must handle those keys
                // being absent.
                res.put("internet",false);
                res.put("upload-kbps", 0);
                res.put("download-kbps",0);
                res.put("signal-strength", "No connection");
                res.put("network-type", "No connection");
            } else {
                //Has Internet
                res.put("internet",networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                // These are the platform's link bandwidth estimates in kbps, not measured
                // throughput.
                res.put("upload-kbps", networkCapabilities.getLinkUpstreamBandwidthKbps());
                res.put("download-kbps", networkCapabilities.getLinkDownstreamBandwidthKbps());
                res.put("user-has-trusted-network", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED));
                // The network is a VPN when NOT_VPN is absent, hence the negation.
                res.put("vpn-detected", !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN));

                // The type name comes from NetworkInfo, usually "WIFI" or "MOBILE", and the
                // branches below match it with contains.
                res.put("network-type", currentNetworkInfo.getTypeName());

                // Below Android 10 (API 29), the else branch overwrites network-type with
                // UNAVAILABLE and writes no percentage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if(currentNetworkInfo.getTypeName().contains("WIFI")) {
                        //WiFi signal strength
                        int signalStrength = networkCapabilities.getSignalStrength();

                        //API above or equal to Q
                        strength = signalStrength == NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED ? 0 : (signalStrength + 100) * 2;

                        // After clamping, a measured strength of 0 falls in no bucket below, so
                        // signal-strength is left unset for that reading; an unspecified reading
                        // is reported as UNKNOWN.
                        if (strength >= 100) {
                            strength = 100;
                        }

                        // Readings weaker than -100 dBm come out negative, for example -110 gives
                        // (-110+100)*2 = -20, and are raised to 0 here.
                        if (strength < 0) {
                            strength = 0;
                        }
                        // The percentage is linear in dBm: -100 gives 0, -75 gives 50, and -50 or
                        // stronger gives 100. For example, -62 dBm gives (-62+100)*2 = 76, which
                        // falls in the GREAT bucket.
                        res.put("signal-strength-percent", strength);

                        // Buckets are quarter ranges of the integer percentage: 1–24 POOR, 25–49
                        // MODERATE, 50–74 GOOD, 75–100 GREAT.
                        if (strength > 0 && strength < 25) {
                            res.put("signal-strength", SignalStrength.POOR.getName());
                        }
                        if (strength >= 25 && strength < 50) {
                            res.put("signal-strength", SignalStrength.MODERATE.getName());
                        }
                        if (strength >= 50 && strength < 75) {
                            res.put("signal-strength", SignalStrength.GOOD.getName());
                        }
                        if (strength >= 75 && strength <= 100) {
                            res.put("signal-strength", SignalStrength.GREAT.getName());
                        }
                        if (strength < 0 || strength > 100 || signalStrength == NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED) {
                            res.put("signal-strength", SignalStrength.UNKNOWN.getName());
                        }
                    }
                    // The mobile branch uses the telephony level instead of dBm and writes no
                    // signal-strength-percent key.
                    if(currentNetworkInfo.getTypeName().contains("MOBILE")) {
                        //Mobile Signal strength
                        TelephonyManager telephonyManager = ((TelephonyManager) cordova.getContext().getSystemService(Context.TELEPHONY_SERVICE));
                        int signalStrength = telephonyManager.getSignalStrength().getLevel();
                        // Level 0 is reported as UNKNOWN rather than POOR. Any level outside 0 to
                        // 4 leaves signal-strength unset.
                        switch (signalStrength) {
                            case 0: {
                                res.put("signal-strength", SignalStrength.UNKNOWN.getName());
                                break;
                            }
                            case 1: {
                                res.put("signal-strength", SignalStrength.POOR.getName());
                                break;
                            }
                            case 2: {
                                res.put("signal-strength", SignalStrength.MODERATE.getName());
                                break;
                            }
                            case 3: {
                                res.put("signal-strength", SignalStrength.GOOD.getName());
                                break;
                            }
                            case 4: {
                                res.put("signal-strength", SignalStrength.GREAT.getName());
                                break;
                            }
                        }
                        // If the extra info is null, JSONObject.put removes the key instead of
                        // storing a value, so the key may be missing.
                        res.put("network-mobile-extra-info", currentNetworkInfo.getExtraInfo());
                    }
                } else {
                    //API lower than API 29
                    res.put("network-type", "UNAVAILABLE");
                    res.put("signal-strength", "UNAVAILABLE");
                }
            }

        Log.d(TAG, "getNetworkCapabilities=" + res.toString());
        if(res.length() > 0) {
            callbackContext.success(res);
        } else {
            callbackContext.error("No data available");
        }
        } catch (Exception ex){
            // Any exception above, from a system service or a JSON put, ends in this same error,
            // and no partial result is delivered.
            Log.e(TAG,ex.toString());
            callbackContext.error("No data available");
        }
    }
}
