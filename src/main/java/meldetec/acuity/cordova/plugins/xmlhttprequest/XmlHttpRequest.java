/*
 * Receives calls from the Cordova web layer and passes them on to Instana monitoring.
 * "logInteraction" turns a page URL into a view name, and "logWebRequest" reports a finished HTTP
 * call with its status, method and headers. execute first checks the active network through
 * deviceIsOnWifi, and each action runs only when that check passes. The JSON array is read by
 * position, so the caller must keep each action's argument order.
 */
package meldetec.acuity.cordova.plugins.xmlhttprequest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import meldetec.acuity.cordova.plugins.xmlhttprequest.model.XmlRequest;

import com.instana.android.Instana;
import com.instana.android.instrumentation.HTTPMarker;
import com.instana.android.instrumentation.HTTPMarkerData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class XmlHttpRequest extends CordovaPlugin {

    private static final String TAG = XmlHttpRequest.class.getSimpleName();

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Off Wi-Fi nothing is logged; the action is still a valid one.
        if(!deviceIsOnWifi())
            return true;
        else if (action.equals("logInteraction")) {
            logView(mapJSONData(data));
            return true;
        } else if (action.equals("logWebRequest")) {
            logWebRequest(data);
            return true;
        }
        return false;
    }

    /**
     * Expects data as [statusCode, url, rawHeaders, method]. A missing or wrongly typed entry
     * throws JSONException, which is logged, and nothing is reported.
     */
    private void logWebRequest(JSONArray data) {
        try {
            String headerRaw = data.getString(2);
            // Accepts both CRLF and LF line endings between headers.
            String[] headers = headerRaw.split("\\r?\\n");
            Map<String, String> headerMap = new HashMap<>();
            for(String header : headers) {
                // Splits on the first colon only, so values that hold colons stay whole. For
                // example, "Content-Type: text/html" gives the key "Content-Type" and the value "
                // text/html", keeping its leading space. Lines with no colon are skipped, and a
                // repeated header name keeps its last value.
                String[] keyPair = header.split(":", 2);
                if (keyPair.length < 2)
                    continue;
                headerMap.put(keyPair[0],keyPair[1]);
            }
            HTTPMarker startCapture = Instana.startCapture(data.getString(1));
            HTTPMarkerData httpMarkerData = new HTTPMarkerData.Builder()
                    .requestMethod(data.getString(3))
                    .responseStatusCode(data.getInt(0))
                    .headers(headerMap)
                    .build();
            // When startCapture returns null, the marker data is built but never sent.
            if (startCapture != null)
                startCapture.finish(httpMarkerData);
        } catch(JSONException exception) {
            Log.e(TAG, "[XmlHttpRequest - logWebRequest] - failed to log data on Instana", exception);
        }
    }

    private void logView(XmlRequest request) {
        if (request != null) {
            if (request.getUrl() != null) {
                String url = request.getUrl();
                // Example: for "features/login/login.page.html" the code takes the text after the
                // last slash, "login.page.html", keeps the part before the first dot, "login", and
                // sets the view to "Login". When there is no slash, lastIndexOf gives -1 and the
                // whole string is used.
                if (url.startsWith("features")) {
                    Instana.setView(capitalise(url.substring(url.lastIndexOf("/") + 1).split("\\.")[0]));
                }
            }
        }
    }

    private static String capitalise(String word) {
        if (word == null || word.isEmpty())
            return "";
        // Upper-cases the first character and lower-cases the rest, so "lOGIN" becomes "Login".
        return word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1).toLowerCase(Locale.getDefault());
    }

    private boolean deviceIsOnWifi() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or no capabilities for it, counts as not being on Wi-Fi.
        Network network = connectivityManager.getActiveNetwork();
    if(network != null) {
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if(networkCapabilities != null) {
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
    }
        return result;
    }

    private XmlRequest mapJSONData(JSONArray data) {
        XmlRequest request = null;
        // Arrays with three or fewer entries, or with wrongly typed entries, yield null, which
        // logView ignores.
        if (data.length() > 3) {
            try {
                String urlMethod = data.getString(0);
                String url = data.getString(1);
                boolean isAsyncRequest = data.getBoolean(2);
                request = new XmlRequest(urlMethod, url, isAsyncRequest);
            }catch (JSONException exception) {
                Log.e(TAG, "[XmlHttpRequest - mapJSONData] - failed to map request data", exception);
            }
        }
        return request;
    }
}
