/*
 * HMS flavour of the trust manager. addAccounts writes every device account name as a JSON array
 * under "accounts" in attestations rather than data. checkGoogleApiAvailablity uses PackageManager
 * lookups to report whether the Play Store app and Google Play services are installed and enabled.
 * The results go as booleans "google-play-available" and "google-services-available" on data.
 */
package meldetec.acuity.cordova.plugins.trustmanager.huawei;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import meldetec.acuity.cordova.plugins.trustmanager.TrustManagerInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiTrustManagerImpl implements TrustManagerInterface {
    private static final String TAG = HuaweiTrustManagerImpl.class.getSimpleName();

    @Override
    public void addAccounts(JSONObject data, JSONObject attestations, AppCompatActivity activity) throws JSONException {
        AccountManager accountMgr = AccountManager.get(activity);
        Account[] accountList = accountMgr.getAccounts();

        // Keeps the AccountManager order and any duplicate names; with no accounts an empty array
        // is stored.
        ArrayList<String> accountNames = new ArrayList();
        for (Account acc : accountList) {
            accountNames.add(acc.name);
        }
        attestations.put("accounts", new JSONArray(accountNames));
    }

    @Override
    public void checkGoogleApiAvailablity(JSONObject data, AppCompatActivity activity) throws JSONException {
        PackageManager pm = activity.getPackageManager();

        boolean isPlayAvailable = false;
        try {
            ApplicationInfo vendingInfo = pm.getApplicationInfo("com.android.vending", 0);
            // An installed but disabled package reports false, the same as a missing one.
            isPlayAvailable = vendingInfo.enabled;
            } catch (PackageManager.NameNotFoundException e) {
            isPlayAvailable = false;
        }
        data.put("google-play-available", isPlayAvailable);

        boolean isGoogleAvailable = false;
        try {
            // Same lookup as above, for the Google Play services package.
            ApplicationInfo vendingInfo = pm.getApplicationInfo("com.google.android.gms", 0);
            isGoogleAvailable = vendingInfo.enabled;
            } catch (PackageManager.NameNotFoundException e) {
            isGoogleAvailable = false;
        }
        data.put("google-services-available", isGoogleAvailable);
    }

    public String getOS() {
        return "android-hms";
    }
}
