/*
 * Runs one FIDO operation (authenticate, register or verify), chosen by intent extras, inside an
 * activity that hosts a navigation graph of selfie fragments. The SDK is initialised with a fixed
 * parameter bundle unless it is already initialised. Either way, the graph's start fragment is set
 * for the operation and then a headless SDK call starts. Outcomes go to the shared FidoSession,
 * which also holds the face controller and the event objects that performFidoOperation creates.
 * Each completion, failure or counted cancel fills the matching event with device details, saves
 * it as analytics on a background thread, and finishes the activity.
 */
package com.elvarix.meldetec.daonfido;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import meldetec.acuity.cordova.plugins.analytics.AnalyticsAdapter;
import meldetec.acuity.cordova.plugins.analytics.AnalyticsAdapterImpl;
import meldetec.acuity.cordova.plugins.analytics.model.AppEvent;

import com.qualevik.fido.client.ixuaf.AuthenticatorChoiceGroup;
import com.qualevik.fido.client.ixuaf.ControllerAccessor;
import com.qualevik.fido.client.ixuaf.HeadlessAuthenticationEventListener;
import com.qualevik.fido.client.ixuaf.IXUAF;
import com.qualevik.fido.client.ixuaf.IXUAFInitialiseListener;
import com.qualevik.fido.client.ixuaf.IXUAFRegisterHeadlessEventListener;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.google.gson.Gson;
import com.elvarix.meldetec.daonfido.events.AuthenticateEvent;
import com.elvarix.meldetec.daonfido.events.RegistrationEvent;
import com.elvarix.meldetec.daonfido.helpers.FidoSdkHelper;
import com.elvarix.meldetec.daonfido.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads its user name, operation type and description from the launching intent's extras under the
 * public key constants below, so a caller must supply them under those keys.
 */
public class FidoActivity extends AppCompatActivity {

    private static final String TAG = FidoActivity.class.getSimpleName();

    /**
     * Set in initFidoSdk on both paths, and used by authenticateUser, registerUser and
     * userCancelled; onDestroy sets it back to null.
     */
    private IXUAF fidoSdk = null;
    public static final String FIDO_OPERATION_AUTHENTICATE = "FIDO_OPERATION_AUTHENTICATE";
    public static final String FIDO_AUTHENTICATE_DESCRIPTION = "AUTHENTICATE_DESCRIPTION";
    public static final String FIDO_OPERATION_REGISTER = "FIDO_OPERATION_REGISTER";
    public static final String FIDO_OPERATION_VERIFY = "FIDO_OPERATION_VERIFY";
    public static final String FIDO_OPERATION_TYPE = "FIDO_OPERATION_TYPE";
    public static final String FIDO_USER_NAME = "USER_NAME";
    /**
     * Authenticator id checked in both onReadyToAuthenticate callbacks; only when the offered
     * choice group contains it is a face controller fetched and shared.
     */
    private static final String DAON_FACE_ADOS_AUTHENTICATOR_AAID = "D409#8201";

    private String mUserName;
    /**
     * Must be one of the three FIDO_OPERATION_* values. Other values start no operation and leave
     * the start destination unchanged.
     */
    private String mFidoOperation;
    private NavController mNavController;

    /**
     * Kept both here and in FidoSession, so fragments can reach the controller through the
     * session. onDestroy clears both.
     */
    private FaceControllerProtocol faceController;


    /**
     * Have we already requested a fido operation from the fidoSdk?
     */
    boolean operationRequested = false;
    /**
     * Passed unchanged to the headless authenticate call. It is not used for registration or
     * verify.
     */
    private String mAuthenticateDescription;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passes skipAnalyticsEvent = true, so a back press records no cancelled event. It still
        // reports a failure to the session and cancels any running SDK UI.
        userCancelled("User Cancelled", false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Layout and view ids are found by name at runtime through getIdentifier rather than
        // through R constants, so the resources "activity_fido" and "nav_host_fragment" must exist
        // in the app package. A missing name yields 0.
        int layoutId = getResources().getIdentifier("activity_fido", "layout", this.getPackageName());
        int fragmentID = getResources().getIdentifier("nav_host_fragment", "id", this.getPackageName());

        setContentView(layoutId);

        // The controller must exist before initFidoSdk, because
        // updateStartFragmentForFidoOperation reads and resets its graph.
        mNavController = Navigation.findNavController(this, fragmentID);

        // All three values come from the launching intent. A missing extra gives null, and a null
        // operation type makes the later String switches throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        mUserName = bundle.getString(FIDO_USER_NAME);
        mFidoOperation = bundle.getString(FIDO_OPERATION_TYPE);
        mAuthenticateDescription = bundle.getString(FIDO_AUTHENTICATE_DESCRIPTION);

        // Starts the flow. Depending on SDK state, the operation begins either at once or inside
        // the initialise callback.
        initFidoSdk();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Drops the activity's and the session's references to the SDK, navigation and face
        // controller so the session no longer holds objects tied to this activity. Any exception
        // here is ignored.
        try {
            faceController = null;
            fidoSdk = null;
            mNavController = null;
            FidoSession.getSession().setFaceController(null);
        } catch (Exception ignore) {

        }

    }

    private void initFidoSdk() {
        // Branches on SDK state: first use builds a config bundle and waits for an async callback,
        // while later uses go straight to the start-fragment update and operation.
        boolean isInitialised = FidoSdkHelper.getFidoSDK(this).isInitialised();
        if (!isInitialised) {
            Log.d(TAG, "initFidoSdk: ");
            Bundle params = new Bundle();
            // Every option is passed as a String, including booleans and numbers.
            params.putString("com.qualevik.sdk.ignoreNativeClients", "true");
            params.putString("com.qualevik.sdk.log", "false");
            params.putString("com.qualevik.sdk.screencapture.enabled", "true");
            params.putString("com.qualevik.sdk.ados.enabled", "true");
            params.putString("com.qualevik.sdk.healthCheck", "true");
            // Float.toString(0.75F) yields "0.75", so the threshold arrives as that text.
            params.putString("com.qualevik.face.liveness.threshold",
                    Float.toString(0.75F));
            params.putString("com.qualevik.face.liveness.enroll", "false");
            // Integer.MAX_VALUE is passed as "2147483647", the largest int value.
            params.putString("com.qualevik.face.recognition.timeout", Integer.toString(Integer.MAX_VALUE));
            params.putString("com.qualevik.face.liveness.passive.type", "server");
            params.putString("com.qualevik.face.image.quality",
                    Integer.toString(100));
            params.putString("com.qualevik.sdk.byPassSensorCheck",
                    "false");

            Log.d(TAG, "@@initFidoSdk: initialize");
            // The listener below runs once the SDK reports a result. The operation is started only
            // from there, not right after this call.
            this.fidoSdk = FidoSdkHelper.initOrGetFidoSdk(this, params, new FidoCustomCommService(),
                    new IXUAFInitialiseListener() {
                        @Override
                        public void onInitialiseComplete() {
                            Log.d(TAG, "@@initFidoSdk: complete");
                            try {
                                // The start fragment is set before the operation begins, matching
                                // the order in the already-initialised branch. A
                                // NullPointerException from either step, such as a null operation
                                // type in the switch, is caught and only logged, and the activity
                                // then stays open.
                                updateStartFragmentForFidoOperation();
                                performFidoOperation();
                            } catch (NullPointerException e) {
                                Log.e(TAG, e.getLocalizedMessage(), e);
                            }

                        }

                        @Override
                        public void onInitialiseFailed(int code, String message) {
                            // On failure no operation starts: the failure is reported to the
                            // session and the activity is finished.
                            Log.e(TAG, "@@Failed to initialize sdk:" + code + " " + message);
                            FidoSession.getSession().registerAuthenticateFailed(message);
                            FidoActivity.this.finish();
                        }

                        // Warnings are treated as success: the list is logged and the complete
                        // path runs.
                        @Override
                        public void onInitialiseWarnings(List<com.qualevik.fido.client.sdk.core.Error> list) {
                            Log.d(TAG, "onInitialiseWarnings: " + list);
                            onInitialiseComplete();
                        }
                    });

        } else {
            Log.d(TAG, "@@initFidoSdk: Already initialized");
            this.fidoSdk = FidoSdkHelper.getFidoSDK(FidoActivity.this);

            updateStartFragmentForFidoOperation();
            performFidoOperation();
        }

    }

    /**
     * Creates the session event object that the later callbacks and userCancelled fill in. It must
     * run before any of them, or their getAuthenticateEvent() and getRegistrationEvent() calls
     * have nothing to work on.
     */
    private void performFidoOperation() {
        Log.d(TAG, "performFidoOperation()");
        // Makes the operation start at most once per activity instance, even if this method is
        // called again, for example by both the warnings and the complete path.
        if (!operationRequested) {
            operationRequested = true;
            switch (mFidoOperation) {
                case FIDO_OPERATION_AUTHENTICATE:
                    Log.d(TAG, "@@performFidoOperation(): FIDO_OPERATION_AUTHENTICATE");
                    FidoSession.getSession().setAuthenticateEvent(new AuthenticateEvent());
                    authenticateUser();
                    break;
                case FIDO_OPERATION_REGISTER:
                    Log.d(TAG, "@@performFidoOperation(): FIDO_OPERATION_REGISTER");
                    FidoSession.getSession().setRegistrationEvent(new RegistrationEvent());
                    registerUser();
                    break;
                // Verify creates both event objects, so either a registration or an authentication
                // event can be recorded later, but it starts only registration. With no break it
                // falls into the empty default, which does nothing.
                case FIDO_OPERATION_VERIFY:
                    Log.d(TAG, "@@performFidoOperation(): FIDO_OPERATION_VERIFY");
                    FidoSession.getSession().setAuthenticateEvent(new AuthenticateEvent());
                    FidoSession.getSession().setRegistrationEvent(new RegistrationEvent());
                    //do registration
                    registerUser();
                default:

            }
        }
    }


    /**
     * Starts headless authentication for mUserName with the stored description. Results return
     * through the listener below, and each terminal callback writes an "authenticateEvent"
     * analytics record and finishes the activity.
     */
    private void authenticateUser() {
        this.fidoSdk.authenticateHeadlessWithUserNameAndDescription(mUserName, mAuthenticateDescription, null, new HeadlessAuthenticationEventListener() {
            @Override
            public void onAuthenticationComplete() {
                Log.d(TAG, "onAuthenticationComplete: ");
                // Tells the session the operation succeeded before the event is filled, so the
                // session result does not depend on the analytics write.
                FidoSession.getSession().authenticateCompleteResponse();
                Gson gson = new Gson();
                FidoSession.getSession().getAuthenticateEvent().setStatus("SUCCESS");
                FidoSession.getSession().getAuthenticateEvent().setSessionId(sanitizeSessionId());
                FidoSession.getSession().getAuthenticateEvent().setOs("Android");
                FidoSession.getSession().getAuthenticateEvent().setManufacturer(Build.MANUFACTURER);
                FidoSession.getSession().getAuthenticateEvent().setVersion(Build.VERSION.RELEASE);
                FidoSession.getSession().getAuthenticateEvent().setModel(Build.MODEL);
                FidoSession.getSession().getAuthenticateEvent().setEndTime(DateUtil.getFormattedDate(new Date()));
                // The event body is the Gson JSON of the session's authenticate event, after
                // status, session id, device fields and end time are set above.
                AppEvent mAppEvent = new AppEvent("authenticateEvent",
                        "jordan",
                        2,
                        gson.toJson(FidoSession.getSession().getAuthenticateEvent()));
                saveEvent(mAppEvent);
                FidoActivity.this.finish();
            }

            @Override
            public void onAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                Log.e(TAG, "onAuthenticationFailed: " + error.toString());

                // With no session, nothing is reported, no event is saved and the activity is not
                // finished.
                if (FidoSession.getSession() != null) {

                    float faceScore = FidoSession.getSession().getFace3dScore();
                    int errorCode = FidoSession.getSession().getErrorCode();

                    System.out.println(error);
                    // The session's error code takes priority, and the SDK error code is used only
                    // when the session's code is 0. Example: session code 0, SDK code 5 and score
                    // 0.3 give "Error code: (5) Score:0.3", and because 0.3 > 0.0 this becomes
                    // "Error code: (5) Score:0.3 Message: Score too low".
                    String errorMessage = "Error code: (" + (errorCode == 0 ? error.getCode() : errorCode) + ") Score:" + faceScore;

                    if (faceScore > 0.0) {
                        errorMessage += " Message: Score too low";
                    } else {
                        // Get default error message
                        FidoSession.getSession().getAlert();
                    }

                    Log.d(TAG, "## Dialog message: " + errorMessage);
                    // The text built above is what the session receives as the failure reason. The
                    // event itself records only the SDK's error code.
                    FidoSession.getSession().registerAuthenticateFailed(errorMessage);
                    Gson gson = new Gson();
                    FidoSession.getSession().getAuthenticateEvent().setSessionId(sanitizeSessionId());
                    FidoSession.getSession().getAuthenticateEvent().setErrorCode(error.getCode());
                    FidoSession.getSession().getAuthenticateEvent().setStatus("FAILURE");
                    FidoSession.getSession().getAuthenticateEvent().setSessionId(sanitizeSessionId());
                    FidoSession.getSession().getAuthenticateEvent().setOs("Android");
                    FidoSession.getSession().getAuthenticateEvent().setManufacturer(Build.MANUFACTURER);
                    FidoSession.getSession().getAuthenticateEvent().setVersion(Build.VERSION.RELEASE);
                    FidoSession.getSession().getAuthenticateEvent().setModel(Build.MODEL);
                    FidoSession.getSession().getAuthenticateEvent().setEndTime(DateUtil.getFormattedDate(new Date()));
                    AppEvent mAppEvent = new AppEvent("authenticateEvent",
                            "jordan",
                            2,
                            gson.toJson(FidoSession.getSession().getAuthenticateEvent()));
                    saveEvent(mAppEvent);
                    FidoActivity.this.finish();

                }
            }

            // Called when the SDK offers authenticators. Only a group containing the face
            // authenticator id has its controller fetched and stored in the field and the session,
            // for the face fragments to use.
            @Override
            public void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticatorChoiceGroup) {
                if (authenticatorChoiceGroup.containsAaid(DAON_FACE_ADOS_AUTHENTICATOR_AAID)) {
                    try {
                        faceController = ControllerAccessor.getFaceController(authenticatorChoiceGroup);
                        FidoSession.getSession().setFaceController(faceController);
                    } catch (Exception e) {
                        // Any failure getting the controller is rethrown unchecked, so it
                        // propagates out of this callback instead of being logged.
                        throw new RuntimeException(e);

                    }
                }
            }
        });
    }

    /**
     * Mirrors authenticateUser for registration. Terminal callbacks fill the session's
     * registration event, save it as "registerEvent" and finish. Expiry and user-lock warnings are
     * only logged.
     */
    private void registerUser() {
        Log.d(TAG, "@@registerUser: startMethod");
        this.fidoSdk.registerHeadlessWithUsername(mUserName, new IXUAFRegisterHeadlessEventListener() {
            @Override
            public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarnings) {
                Log.d(TAG, "@@ onExpiryWarning: " + expiryWarnings);
            }

            @Override
            public void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticatorChoiceGroup) {
                Log.d(TAG, "@@registerUser(): onReadyToAuthenticate");
                if (authenticatorChoiceGroup.containsAaid(DAON_FACE_ADOS_AUTHENTICATOR_AAID)) {
                    try {
                        faceController = ControllerAccessor.getFaceController(authenticatorChoiceGroup);
                        FidoSession.getSession().setFaceController(faceController);
                    } catch (Exception e) {
                        throw new RuntimeException(e);

                    }
                }
            }

            @Override
            public void onRegistrationComplete() {
                Log.d(TAG, "@@onRegistrationComplete: ");
                // Reports success to the session first, then marks the registration event SUCCESS
                // and fills its device fields.
                FidoSession.getSession().registerCompleteResponse();
                FidoSession.getSession().getRegistrationEvent().setStatus("SUCCESS");
                Gson gson = new Gson();
                FidoSession.getSession().getRegistrationEvent().setSessionId(sanitizeSessionId());
                FidoSession.getSession().getRegistrationEvent().setOs("Android");
                FidoSession.getSession().getRegistrationEvent().setManufacturer(Build.MANUFACTURER);
                FidoSession.getSession().getRegistrationEvent().setVersion(Build.VERSION.RELEASE);
                FidoSession.getSession().getRegistrationEvent().setModel(Build.MODEL);
                FidoSession.getSession().getRegistrationEvent().setEndTime(DateUtil.getFormattedDate(new Date()));
                AppEvent mAppEvent = new AppEvent("registerEvent",
                        "jordan",
                        2,
                        gson.toJson(FidoSession.getSession().getRegistrationEvent()));
                saveEvent(mAppEvent);
                FidoActivity.this.finish();

            }

            @Override
            public void onRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                Log.d(TAG, "@@ onRegistrationFailed: " + error);
                if (FidoSession.getSession() != null) {
                    String errorMessage = "";
                    float faceScore = FidoSession.getSession().getFace3dScore();
                    int errorCode = FidoSession.getSession().getErrorCode();
                    // Same rule as authentication: the session error code is used unless it is 0,
                    // and then the SDK's code is used. A positive face score appends the
                    // score-too-low message.
                    errorMessage += "Error code: (" + (errorCode == 0 ? error.getCode() : errorCode) + ") Score:" + faceScore;
                    if (faceScore > 0.0) {
                        errorMessage += " Message: Score too low";
                    } else {
                        // Get default error message
                        FidoSession.getSession().getAlert();
                    }
                    // A detected selfie spoof appends "SPOOF DETECTED" directly after the existing
                    // text. Example: "Error code: (5) Score:0.0" becomes "Error code: (5)
                    // Score:0.0SPOOF DETECTED".
                    if (FidoSession.getSession().getSelfieSpoofDetected()) {
                        errorMessage += "SPOOF DETECTED";
                        Log.d(TAG, "## SPOOF DETECTED: MOVE TO A BETTER LOCATION");
                    }
                    FidoSession.getSession().getRegistrationEvent().setStatus("FAILURE");
                    Log.d(TAG, "@@ Dialog message: " + errorMessage);
                    FidoSession.getSession().registerAuthenticateFailed(errorMessage);
                    Gson gson = new Gson();
                    FidoSession.getSession().getRegistrationEvent().setSessionId(sanitizeSessionId());
                    // Here the error is checked for null before its code is read, so a null error
                    // leaves the event's error code unset.
                    if (error != null) {
                        FidoSession.getSession().getRegistrationEvent().setErrorCode(error.getCode());
                    }
                    FidoSession.getSession().getRegistrationEvent().setOs("Android");
                    FidoSession.getSession().getRegistrationEvent().setManufacturer(Build.MANUFACTURER);
                    FidoSession.getSession().getRegistrationEvent().setVersion(Build.VERSION.RELEASE);
                    FidoSession.getSession().getRegistrationEvent().setModel(Build.MODEL);
                    FidoSession.getSession().getRegistrationEvent().setEndTime(DateUtil.getFormattedDate(new Date()));
                    AppEvent mAppEvent = new AppEvent("registerEvent",
                            "jordan",
                            2,
                            gson.toJson(FidoSession.getSession().getRegistrationEvent()));
                    saveEvent(mAppEvent);
                    FidoActivity.this.finish();

                }
            }

            // Only logged. The registration continues and the activity stays open.
            @Override
            public void onUserLockWarning() {
                Log.d(TAG, "onUserLockWarning: ");

            }
        });
    }

    /**
     * When skipAnalyticsEvent is true, no analytics event is written. When skipAnalyticsEvent is
     * false, isRegistration picks the registration event (true) or the authentication event
     * (false). That event must already exist, so this relies on performFidoOperation having
     * created it. The failure notice and UI cancel always happen, and so does finish().
     */
    public void userCancelled(String reason, boolean isRegistration, boolean skipAnalyticsEvent) {
        // Both event branches read the session's event without a null check, so calling with
        // skipAnalyticsEvent false before performFidoOperation has run for the matching type
        // fails.
        Log.d(TAG, "userCancelled() " + reason);
        if (!skipAnalyticsEvent) {
            if (isRegistration) {
                Gson gson = new Gson();
                FidoSession.getSession().getRegistrationEvent().setSessionId(sanitizeSessionId());
                FidoSession.getSession().getRegistrationEvent().setStatus("CANCELLED");
                FidoSession.getSession().getRegistrationEvent().setSessionId(sanitizeSessionId());
                FidoSession.getSession().getRegistrationEvent().setOs("Android");
                FidoSession.getSession().getRegistrationEvent().setManufacturer(Build.MANUFACTURER);
                FidoSession.getSession().getRegistrationEvent().setVersion(Build.VERSION.RELEASE);
                FidoSession.getSession().getRegistrationEvent().setModel(Build.MODEL);
                FidoSession.getSession().getRegistrationEvent().setEndTime(DateUtil.getFormattedDate(new Date()));
                AppEvent mAppEvent = new AppEvent("registerEvent",
                        "jordan",
                        2,
                        gson.toJson(FidoSession.getSession().getRegistrationEvent()));
                saveEvent(mAppEvent);
            } else {
                Gson gson = new Gson();
                FidoSession.getSession().getAuthenticateEvent().setSessionId(sanitizeSessionId());
                FidoSession.getSession().getAuthenticateEvent().setStatus("CANCELLED");
                FidoSession.getSession().getAuthenticateEvent().setSessionId(sanitizeSessionId());
                FidoSession.getSession().getAuthenticateEvent().setOs("Android");
                FidoSession.getSession().getAuthenticateEvent().setManufacturer(Build.MANUFACTURER);
                FidoSession.getSession().getAuthenticateEvent().setVersion(Build.VERSION.RELEASE);
                FidoSession.getSession().getAuthenticateEvent().setModel(Build.MODEL);
                FidoSession.getSession().getAuthenticateEvent().setEndTime(DateUtil.getFormattedDate(new Date()));
                AppEvent mAppEvent = new AppEvent("authenticateEvent",
                        "jordan",
                        2,
                        gson.toJson(FidoSession.getSession().getAuthenticateEvent()));
                saveEvent(mAppEvent);
            }

        }

        // The reason string is passed to the session as a failure, so a cancel looks like a failed
        // operation to whatever waits on the session.
        FidoSession.getSession().registerAuthenticateFailed(reason);

        // Cancel active Face UI if needed
        final IUafCancellableClientOperation currentOp = (IUafCancellableClientOperation) this.fidoSdk.getCurrentFidoOperation();
        if (currentOp != null) {
            currentOp.cancelAuthenticationUI();
        }

        FidoActivity.this.finish();

    }

    private String sanitizeSessionId() {
        if (mUserName == null) {
            return null;
        } else {
            String sub = mUserName;
            int index = mUserName.indexOf("@");
            if (index > 0) {
                sub = mUserName.substring(0, index);
            }
            return sub.replace("\"", "");
        }


    }

    /**
     * Writes the event off the main thread on AsyncTask's shared executor. A new adapter and a
     * one-element list are built per call. The application context is used, so the write does not
     * depend on this activity.
     */
    private void saveEvent(final AppEvent appEvent) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsAdapter analyticsAdapter = new AnalyticsAdapterImpl();

                List<AppEvent> appEvents = new ArrayList<>();
                appEvents.add(appEvent);
                analyticsAdapter.createEvent(getApplicationContext(), appEvents);
            }
        });
    }

    /**
     * Chooses the first fragment from the operation: authenticate and verify start at the passive
     * selfie authentication fragment, and register starts at the registration one. Ids are again
     * looked up by name.
     */
    private void updateStartFragmentForFidoOperation() {
        NavGraph navGraph = mNavController.getGraph();
        // An operation value matching no case leaves the start destination unchanged, though
        // setGraph below still runs.
        switch (mFidoOperation) {
            case FIDO_OPERATION_AUTHENTICATE:
                Log.d(TAG, "@@updateStartFragmentForFidoOperation: Login");
                navGraph.setStartDestination(
                        getResources().getIdentifier("passiveSelfieAuthenticationFragment",
                                "id",
                                getPackageName()));
                break;
            case FIDO_OPERATION_REGISTER:
                Log.d(TAG, "@@updateStartFragmentForFidoOperation: Registeration");
                navGraph.setStartDestination(
                        getResources().getIdentifier("passiveSelfieRegistrationFragment",
                                "id",
                                getPackageName()));
                break;
            case FIDO_OPERATION_VERIFY:
                Log.d(TAG, "@@updateStartFragmentForFidoOperation: Verify");
                navGraph.setStartDestination(
                        getResources().getIdentifier("passiveSelfieAuthenticationFragment",
                                "id",
                                getPackageName()));
                break;
        }
        // Setting the graph again is what makes the changed start destination take effect, because
        // changing the destination on the graph object alone does not navigate.
        mNavController.setGraph(navGraph);
    }
}
