/*
 * Lets JavaScript open the Android share chooser for a piece of plain text. execute saves the
 * callback in a field and sends the "sharetext" action, matched without regard to case, to
 * shareText. shareText builds an ACTION_SEND intent, starts a chooser and reports OK through
 * returnPluginResult. Bad input, other actions and failures return false without sending a result.
 */
package meldetec.acuity.cordova.plugins.sharecontent;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareContentPlugin extends CordovaPlugin {
    private static String TAG = ShareContentPlugin.class.getSimpleName();
    /**
     * Replaced on each execute call and read by returnPluginResult, so a result goes to the most
     * recent caller.
     */
    private CallbackContext callbackContext = null;

    /**
     * Create and return json object with message string.
     * @param message
     * @return the object, or null on error
     */
    private JSONObject createReturnObject(String message) {
        try {
            JSONObject returnObj = new JSONObject();
            returnObj.put("message", message);
            return returnObj;
        } catch (Exception e) {
            Log.e(TAG, "JSONObject error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Return the plugin result back to caller using callbackContext object.
     * @param status
     * @param returnObj
     */
    private void returnPluginResult(PluginResult.Status status, JSONObject returnObj) {
        PluginResult result;
        result = new PluginResult(status, returnObj);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);

    }

    /**
     * @param data The exec() arguments.  data
     * @return true if the share chooser was started
     */
    private boolean shareText(JSONArray data) {

        // Exactly one argument, the text to share, is accepted.
        if (data == null || data.length() != 1 ) {
            return false;
        }

        try {
            String text = data.optString(0);
            if (text == null ) {
                return false;
            }

            Intent i_share_text = new Intent();
            i_share_text.setAction(Intent.ACTION_SEND);
            i_share_text.putExtra(Intent.EXTRA_TEXT , text);
            i_share_text.setType("text/plain");

            Intent i_chooser = Intent.createChooser(i_share_text, "Share via");
            // The chooser is started from the application context rather than the activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            i_chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cordova.getActivity().getApplicationContext().startActivity(i_chooser);

            String msg = "Shared: " + text;
            Log.d(TAG, msg);
            JSONObject returnObj = createReturnObject(msg);
            // OK means only that the chooser was launched, not that the user finished sharing.
            returnPluginResult(PluginResult.Status.OK, returnObj);
            return true;

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());

        }
        return false;
    }


    @Override
    public boolean execute(String action, JSONArray data,
                           CallbackContext callbackContext) throws JSONException   {


        this.callbackContext = callbackContext;

        // Any other action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        if (action.equalsIgnoreCase("sharetext")) {

            return shareText(data);
        }

        return false;
    }
}
