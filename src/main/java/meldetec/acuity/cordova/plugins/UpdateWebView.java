/*
 * Cordova plugin that reports which WebView implementation package the app is using, or opens that
 * package's store page. Both actions find the package the same way: a public call on API 26 and
 * up, reflection below that. Each action reports back through the given callback, with success or
 * an error message.
 */
package meldetec.acuity.cordova.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWebView extends CordovaPlugin {
    private CallbackContext callbackContext;
    private JSONArray args;
    private final String ACTION_GET_ACTIVE_WEBVIEW_INFO = "get_active_webview_info";
    private final String ACTION_LAUNCH_PLAYSTORE = "launch_playstore";

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.args = args;

        // Action names are compared exactly. An unknown action gets an error callback and returns
        // false, which Cordova reads as an action it could not find.
        if (action.equals(ACTION_GET_ACTIVE_WEBVIEW_INFO)) {
            getActiveWebviewInfo(callbackContext);
            return true;
        } else if (action.equals(ACTION_LAUNCH_PLAYSTORE)) {
            launchPlayStore(callbackContext);
            return true;
        } else {
            callbackContext.error("Invalid command (" + action.toString() + ")");
            return false;
        }
    }

    private void getActiveWebviewInfo(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        try {
            PackageInfo info;
            // VERSION_CODES.O is API 26, the first level where WebView.getCurrentWebViewPackage
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info = WebView.getCurrentWebViewPackage();
            } else {
                // Older releases only expose the loaded WebView package through the hidden WebViewFactory
                info = (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo")
                        .invoke(null);
            }
            // If the package info is null, this line throws a NullPointerException, and the catch
            // below reports it as an error. lastUpdateTime is in epoch milliseconds, and
            // Date.toString formats it in the device's default time zone.
            JSONObject result = new JSONObject()
                    .put("packageName", info.packageName)
                    .put("versionName", info.versionName)
                    .put("versionCode", info.versionCode)
                    .put("lastUpdateTime", info.lastUpdateTime)
                    .put("lastUpdateTimeString", new Date(info.lastUpdateTime).toString());
            callbackContext.success(result);
        } catch (Exception e) {
            // This catch covers reflection failures as well as a missing WebView package.
            callbackContext.error("Unknown WebView: (" + e.getMessage() + ")");
        }
    }

    private void launchPlayStore(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        try {
            PackageInfo info;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info = WebView.getCurrentWebViewPackage();
            } else {
                info = (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo")
                        .invoke(null);
            }
            Context context = cordova.getActivity().getApplicationContext();

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName));
            // Limits the intent to the store app. If that app is absent, startActivity throws and
            // the error callback gets the message.
            myIntent.setPackage("com.android.vending");
            // NEW_TASK is needed because an application context, not an activity, starts the
            // intent. CLEAR_TASK only takes effect together with it.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(myIntent);

            // Success means the intent was handed off, not that the store page opened.
            callbackContext.success("success");
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }
}
