/*
 * Exposes a key-value store to JavaScript through Cordova. execute turns the action string into an
 * Action constant, hands the matching handler to the Cordova thread pool and returns at once. Each
 * handler checks the argument array, calls the injected SecureDataStorage and answers through
 * returnPluginResult with a JSON object holding one "message" field; getSecureItem instead sends
 * the raw stored string. The results the handlers send set keepCallback, so the JavaScript
 * callback stays registered after each answer.
 */
package meldetec.acuity.cordova.plugins.securestorage;

import android.content.Context;
import android.util.Log;

import meldetec.acuity.mobile.security.storage.SecureDataStorage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class SecureStoragePlugin extends CordovaPlugin {


    private static final String TAG = SecureStoragePlugin.class.getSimpleName();
    /**
     * Looked up once from the Koin container when the plugin instance is constructed, so a
     * SecureDataStorage definition must exist before Cordova creates the plugin.
     */
    private final SecureDataStorage secureDataStorage = KoinJavaComponent.get(SecureDataStorage.class);
    private Context context = null;

    /**
     * Create json object with message.
     * @param message
     * @return newly created
     */
    private JSONObject createReturnJSONObject(String message) {
        try {
            JSONObject returnObj = new JSONObject();
            // JSON object text is sent as an object: "{\"a\":1}" gives {"message":{"a":1}}, while
            // "abc" throws and is sent as the string, {"message":"abc"}.
            returnObj.put("message", new JSONObject(message));
            return returnObj;
        } catch (Exception e) {
            Log.e(TAG, "JSONObject error: " + e.getMessage());
        }
        return createReturnObject(message);
    }

    /**
     * Create json object with message.
     * @param message
     * @return newly created
     */
    private JSONObject createReturnObject(String message) {
        try {
            JSONObject returnObj = new JSONObject();
            returnObj.put("message", message);
            return returnObj;
        } catch (Exception e) {
            Log.e(TAG, "JSONObject error: " + e.getMessage());
        }
        // If even the plain put fails, an empty object is sent rather than null, so callers always
        // get a JSON body.
        return new JSONObject();
    }

    /**
     * @param action The action to execute.
     * @param data The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return returns true if the action was valid
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Refreshed from the current activity on every call.
        context = cordova.getActivity().getBaseContext();

        // valueOf throws IllegalArgumentException for a name that is not an Action constant, on
        // the calling thread and before any callback is sent, so such names never reach the
        // default branch.
        switch (SecureStoragePlugin.Action.valueOf(action)) {
            case setItem:
                // Running on the thread pool keeps storage work off the WebView thread; execute
                // returns true now and the answer arrives later through callbackContext. An
                // exception thrown by the handler becomes an error callback carrying its localized
                // message.
                cordova.getThreadPool().execute(() -> {
                    try {
                        setItem(data, callbackContext);
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                        callbackContext.error(e.getLocalizedMessage());
                    }
                });
                return true;
            case getItem:
                cordova.getThreadPool().execute(() -> {
                    try {
                        getItem(data, callbackContext);
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                        callbackContext.error(e.getLocalizedMessage());
                    }
                });
                return true;

            case removeItem:
                cordova.getThreadPool().execute(() -> {
                    try {
                        removeItem(data, callbackContext);
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                        callbackContext.error(e.getLocalizedMessage());
                    }
                });
                return true;

            // setSecureItem writes through the same setItem handler as setItem, so the two actions
            // store values the same way; only the read actions differ.
            case setSecureItem:
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setItem(data, callbackContext);
                        } catch (Exception e) {
                            Log.e(SecureStoragePlugin.getTag(), String.valueOf(e.getLocalizedMessage()));
                            callbackContext.error(e.getLocalizedMessage());
                        }
                    }
                });
                return true;

            case getSecureItem:
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getSecureItem(data, callbackContext);
                        } catch (Exception e) {
                            Log.e(SecureStoragePlugin.getTag(), String.valueOf(e.getLocalizedMessage()));
                            callbackContext.error(e.getLocalizedMessage());
                        }
                    }
                });
                return true;

            // Reached by the Action constants with no case (getAllItems, clear, length, key),
            // which get "Invalid command" and a false return.
            default:
                break;
        }
         JSONObject returnObj = createReturnObject("Invalid command");
         returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
         return false;
    }




    /**
     * @param data The exec() arguments.  data
     * @return true if the item was found
     */
    public boolean getItem(JSONArray data, CallbackContext callbackContext) {
        // Exactly one argument, the key, is accepted; an empty or longer array is rejected with
        // "Invalid command".
        if (data == null || data.length() != 1) {
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }

        // optString turns a non-string entry into text, so a numeric key 5 is looked up as "5".
        String key = data.optString(0);
        if (key != null && key.length() >= 1) {

            String value = secureDataStorage.get(key);

            // An empty stored value is reported the same way as a missing key, as "Key value not
            // found" with ERROR status.
            if (value != null && value.length()  >= 1) {
                Log.d(TAG, "getItem(" + key + ")");

                // The stored value is parsed as JSON, so a value that is not object text comes
                // back as OK with the text itself.
                JSONObject returnObj = createReturnJSONObject(value);
                returnPluginResult(callbackContext, PluginResult.Status.OK, returnObj);
                return true;

            } else {
                // item not found
                JSONObject returnObj = createReturnObject("Key value not found");
                returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
                return false;
            }

        } else {
            // invalid code
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }
    }


    /**
     * @param data The exec() arguments.
     * @return true if the item was stored
     */
    public boolean setItem(JSONArray data, CallbackContext callbackContext) {


        // Exactly two arguments are required, key first and value second.
        if (data == null || data.length() != 2) {
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }

        String key = data.optString(0);
        String value = data.optString(1);

        // Only the key is logged, never the value.
        Log.d(TAG, "setItem key=" + key);

        // Both key and value must be non-empty, so an empty string is never stored; clearing a key
        // goes through removeItem.
        if (key != null && value != null && key.length() >= 1 && value.length() >= 1) {
           secureDataStorage.set(key, value);
            JSONObject returnObj = createReturnObject("Success");
            returnPluginResult(callbackContext, PluginResult.Status.OK, returnObj);
            return true;

        } else {
            // invalid code
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }

    }

    /**
     * @param data The exec() arguments.  data
     * @return true if removed
     */
    public boolean removeItem(JSONArray data, CallbackContext callbackContext) {
        if (data == null || data.length() != 1) {
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }

        String key = data.optString(0);
        Log.d(TAG, "removeItem key=" + key);
        if (key != null && key.length() >= 1) {
            // The remove call's outcome is not checked, so "Success" is sent whether or not the
            // key existed.
            secureDataStorage.remove(key);
            JSONObject returnObj = createReturnObject("Success");
            returnPluginResult(callbackContext, PluginResult.Status.OK, returnObj);
            return true;


        } else {
            // invalid code
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }
    }


    /**
     * Send the raw stored value of a key back to the caller.
     *
     * @param data
     * @return true if the result was sent
     */
    private boolean getSecureItem(JSONArray data, CallbackContext callbackContext) {
        if (data == null || data.length() != 1) {
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }

        String key = data.optString(0);
        if (key != null && key.length() >= 1) {

            // Unlike getItem, an empty or missing value is not turned into an error here, and the
            // value is sent as plain text without JSON parsing or a "message" wrapper.
            String value = secureDataStorage.get(key);
            try {
                Log.d(TAG, " getItem(" + key + ")");
                PluginResult result = new PluginResult(PluginResult.Status.OK, value);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                return true;

            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                JSONObject returnObj = createReturnObject(e.getLocalizedMessage());
                returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
                return false;
            }


        } else {
            // invalid code
            JSONObject returnObj = createReturnObject("Invalid command");
            returnPluginResult(callbackContext, PluginResult.Status.ERROR, returnObj);
            return false;
        }
    }


    /**
     * All handler answers go through this helper, which wraps the JSON body with the given status
     * and sets keepCallback so the JavaScript side can receive further results on the same
     * callback.
     */
    private void returnPluginResult(CallbackContext callbackContext, PluginResult.Status status, JSONObject message) {
        PluginResult result;
        result = new PluginResult(status, message);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);

    }

    static String getTag() {
        return TAG;
    }

    /**
     * Constant names must match the action strings exactly, case included, because execute
     * resolves them with valueOf.
     */
    private enum Action {
        setItem, getItem, removeItem, getAllItems, clear, length, key, setSecureItem, getSecureItem
    }
}
