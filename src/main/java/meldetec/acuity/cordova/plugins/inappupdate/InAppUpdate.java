/*
 * Lets a web page ask Google Play to start an immediate in-app update and get a JSON answer back.
 * execute accepts the request and moves the work to Cordova's thread pool. There, doUpdate
 * asynchronously fetches update info, and its success listener checks availability and whether the
 * immediate type is allowed before launching the flow. Every outcome ends in exactly one success
 * or error call carrying a numeric code and message: error 2 means no update is available, 3 means
 * the immediate type is not allowed, and 9 covers launch and lookup failures.
 */
package meldetec.acuity.cordova.plugins.inappupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin with one action, "doUpdate", which starts an immediate in-app update. Results
 * go to the callback of the execute call that started the update.
 */
public class InAppUpdate extends CordovaPlugin {

    /**
     * Request code attached to the update flow started by startUpdateFlowForResult, so the
     * resulting activity result can be recognised by it.
     */
    private static final int MY_REQUEST_CODE = 101;
    private static final String TM_VERSION = "1.0.1";
    private static final String TAG = "InAppUpdate";
    /**
     * The latest execute call's callback. doUpdate is handed its own call's callback, so the
     * update listeners of each call report to the caller that started that call.
     */
    CallbackContext callbackContext = null;

    /**
     * Creates a fresh AppUpdateManager on each call and only registers listeners; it returns
     * before the update info arrives, and the listeners later answer through the callbackContext
     * parameter rather than the field.
     */
    private void doUpdate(final CallbackContext callbackContext) throws Exception {

        final Activity activity = this.cordova.getActivity();
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(cordova.getContext());

        // Returns a task that resolves to the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(
                new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {

                        try {

                            JSONObject jsonObject = new JSONObject();

                            // Any availability other than UPDATE_AVAILABLE, such as no update or
                            // an update already in progress, is reported as error 2.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

                                // Immediate updates take over the screen until installed; if Play
                                // disallows this type for the pending update, the caller gets
                                // error 3 instead of a launch attempt.
                                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                                    // Request an immediate update if the update is allowed.
                                    try {
                                        // Request the update.
                                        appUpdateManager.startUpdateFlowForResult(
                                                // Pass the info that is returned by 'getAppUpdateInfo()'.
                                                appUpdateInfo,
                                                activity,
                                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE)
                                                .setAllowAssetPackDeletion(true).build(),
                                                // Include a request code to later monitor this update request.
                                                MY_REQUEST_CODE);

                                        // Success is reported as soon as the flow is launched, not
                                        // when installation finishes, so status carries
                                        // InstallStatus.UNKNOWN.
                                        jsonObject.put("status", InstallStatus.UNKNOWN);
                                        jsonObject.put("message", "Update Launched");

                                        Log.d(TAG, "doUpdate:\n" + jsonObject.toString(2));

                                        callbackContext.success(jsonObject);
                                        return;

                                    } catch (IntentSender.SendIntentException e) {
                                        // Code 9 is shared with lookup failures, so callers tell
                                        // the cases apart only by message.
                                        jsonObject.put("error", 9);
                                        jsonObject.put("message", e.getLocalizedMessage());

                                        Log.d(TAG, "doUpdate:\n" + jsonObject.toString(2));

                                        callbackContext.error(jsonObject);
                                        Log.e(TAG, e.getLocalizedMessage());
                                    }

                                } else {
                                    jsonObject.put("error", 3);
                                    jsonObject.put("message", "Update not Allowed");

                                    Log.d(TAG, "doUpdate:\n" + jsonObject.toString(2));

                                    callbackContext.error(jsonObject);
                                    return;
                                }
                            } else {

                                jsonObject.put("error", 2);
                                jsonObject.put("message", "Update not Available");

                                Log.d(TAG, "doUpdate:\n" + jsonObject.toString(2));

                                callbackContext.error(jsonObject);
                                return;
                            }

                            jsonObject.put("error", 9);
                            jsonObject.put("message", "Unknown");

                            Log.d(TAG, "doUpdate:\n" + jsonObject.toString(2));

                            callbackContext.error(jsonObject);
                            return;

                        } catch (JSONException jsonException) {

                            // Reached only if building or printing the JSON fails; the caller then
                            // gets a plain string instead of an object with error and message.
                            callbackContext.error(jsonException.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Error requesting update", e);

                        try {

                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("error", 9);
                            jsonObject.put("message", e.getLocalizedMessage());

                            Log.d(TAG, "doUpdate:\n" + jsonObject.toString(2));

                            callbackContext.error(jsonObject);

                        } catch (JSONException jsonException) {

                            callbackContext.error(jsonException.getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, action);

        if (callbackContext == null) {
            Log.e(TAG, "Null CallbackContext");
            return false;
        }

        // Stored before the action check, so even an unknown action replaces the previously kept
        // callback.
        this.callbackContext = callbackContext;

        if (action.equals("doUpdate")) {

            // Moves the work off the thread that called execute. The Play task listeners take no
            // executor, so they are called back on the main thread.
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        doUpdate(callbackContext);
                    } catch (Exception e) {
                        // Catches only exceptions thrown synchronously while setting up the
                        // request; failures inside the listeners are handled there.
                        Log.e(TAG, e.getLocalizedMessage());
                        callbackContext.error(e.getLocalizedMessage());
                    }
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }
}
