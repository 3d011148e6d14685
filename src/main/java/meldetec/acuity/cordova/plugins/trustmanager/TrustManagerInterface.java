/*
 * Common contract for platform-specific helpers. They write device account and Google Play
 * availability details into caller-supplied JSON objects, and getOS returns a platform label.
 */
package meldetec.acuity.cordova.plugins.trustmanager;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public interface TrustManagerInterface {


    void addAccounts(JSONObject data, JSONObject attestations, AppCompatActivity activity) throws JSONException;

    void checkGoogleApiAvailablity(JSONObject data, AppCompatActivity activity) throws JSONException;

    public String getOS();
}
