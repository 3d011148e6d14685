/*
 * Cordova plugin that exposes three actions to JavaScript. reviewApp hands the store-specific flow
 * to a DoReviewInterface obtained from Koin and runs it on Cordova's thread pool.
 * resetAppReviewStatus and hasUserReviewedApp remove or check the "appreview" key in
 * SecureDataStorage, which the implementations set after a successful review. Activity results
 * reach this plugin and are passed on to the implementation.
 */
package meldetec.acuity.cordova.plugins.appreview;

import android.content.Intent;
import android.util.Log;

import meldetec.acuity.mobile.security.storage.SecureDataStorage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.koin.java.KoinJavaComponent;

public class AppReview extends CordovaPlugin {

    private static final String TAG = "AppReview";
    public static final String APP_REVIEW_KEY = "appreview";

    private final SecureDataStorage secureDataStorage = KoinJavaComponent.get(SecureDataStorage.class);

    DoReviewInterface doReviewInterface = KoinJavaComponent.get(DoReviewInterface.class);

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        if (action.equals("reviewApp")) {
            // Registers this plugin for activity results, so onActivityResult can forward them to
            // doReviewInterface.
            cordova.setActivityResultCallback(this);

            // Runs off the UI thread, because GoogleDoReviewImpl blocks on Tasks.await.
            cordova.getThreadPool().execute(() -> {
                try {
                    doReviewInterface.doReview(callbackContext, cordova.getActivity());
                } catch (Exception e) {
                    // Any exception from doReview turns into an ERROR result carrying its message.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage()));
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            });
            return true;
        } else if (action.equals("resetAppReviewStatus")){
            secureDataStorage.remove(APP_REVIEW_KEY);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, true);
            callbackContext.sendPluginResult(pluginResult);

            return true;

        } else if (action.equals("hasUserReviewedApp")){
            // Any stored value counts as reviewed; the value itself, such as "true", is not
            // checked.
            boolean appHasBeenReviewed = secureDataStorage.get(APP_REVIEW_KEY) != null;

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, appHasBeenReviewed);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }

        // Returning false tells Cordova that the action is unknown.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        doReviewInterface.onActivityResult(requestCode, resultCode);
    }
}
