/*
 * Holds the state of one FIDO registration or authentication run as a process-wide singleton and
 * links the FIDO client's server-communication callbacks to Cordova callback contexts. Each flow
 * has a request context, opened by initRegistration or initAuthentication together with a server
 * message that the client reads back. It also has a service context, handed in with each server
 * reply. The client's listener is parked between its outgoing message and that reply:
 * serviceRegisterRequest or serviceAuthenticate sends the message to JavaScript, and the matching
 * ...RequestResponse method passes the server reply back to the listener. A selfie, a spoof flag
 * and a 3D template, set beforehand, are added to the outgoing messages.
 */
package com.elvarix.meldetec.daonfido;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.qualevik.fido.client.ixuaf.ErrorInfo;
import com.qualevik.fido.client.ixuaf.IXUAFCommServiceListener;
import com.qualevik.fido.client.ixuaf.ServerCommResult;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.elvarix.meldetec.daonfido.events.AuthenticateEvent;
import com.elvarix.meldetec.daonfido.events.RegistrationEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoSession {

    private static String TAG = FidoSession.class.getSimpleName();

    /**
     * These values are only stored and read back through the getters and setters at the end;
     * nothing in this class uses them.
     */
    private int alert;
    private AuthenticateEvent authenticateEvent;
    private int errorCode;
    private float face3dScore;
    private FaceControllerProtocol mFaceController;

    private RegistrationEvent registrationEvent;
    /**
     * Request contexts are answered by the first outgoing message of a run. Service contexts carry
     * later messages and the completion. All four are set to null after their final answer, so
     * later calls skip them or take the other branch.
     */
    private CallbackContext mRequestRegisterCallbackContext = null;
    private CallbackContext mServiceRegisterCallbackContext = null;
    private CallbackContext mRequestAuthenticateCallbackContext = null;
    private CallbackContext mServiceAuthenticateCallbackContext = null;
    private CallbackContext mRequestCameraPermission = null;
    /**
     * Set by serviceRegisterRequest or serviceAuthenticate until the server reply arrives; the
     * ...RequestResponse methods act only while it is non-null.
     */
    private IXUAFCommServiceListener mServiceRegisterListener = null;
    private IXUAFCommServiceListener mServiceAuthenticationListener = null;
     /**
      * Starts as false, so outgoing messages carry a flag even if no selfie check set it.
      */
     private Boolean selfieSpoofDetected = false;
     private String mEncodedSelfieImage = null;
     /**
      * Shared by both flows, so whichever init call ran last decides what the client is given
      * back.
      */
     private String mFidoResponse = null;
    /**
     * Stays null until set3DTemplate runs; org.json drops a key put with a null value, so
     * serverSideLiveness is then absent from messages.
     */
    private String encoded3dTemplate = null;

    private static FidoSession mSingleton = null;

    // We hide the constructor
    private FidoSession() {
    }

    /**
     * Always replaces the singleton with a fresh instance, so every pending context and listener
     * of an earlier session is dropped without an answer.
     */
    public static FidoSession init() {
        mSingleton = new FidoSession();

        // Now call the getSession() method below and return the singleton.
        return FidoSession.getSession();
    }

    /**
     * Builds the session lazily through init when none exists, so callers need not call init
     * first.
     */
    public static FidoSession getSession() {
        if (mSingleton == null) {
            tryInitialisingSession();
        }
        return mSingleton;
    }

    private static void tryInitialisingSession() {
        FidoSession.init();
        if (mSingleton == null) {
            throw new IllegalStateException("Must initialize the session calling init(...) method first");
        }
    }

    /******************  INITIALIZATION *************************/

    public void initRequestCameraPermissions(CallbackContext callbackContext) {
          // Kept until requestCameraPermissionsResponse answers it.
          this.mRequestCameraPermission = callbackContext;

    }

    public void initRegistration(String fidoResponse, CallbackContext callbackContext) {

        this.mRequestRegisterCallbackContext = callbackContext;
        // Clears any listener left from an earlier run, so serviceRegisterRequestResponse ignores
        // replies until serviceRegisterRequest parks a new one.
        this.mServiceRegisterListener = null;
        this.mFidoResponse = fidoResponse;

        Log.d(TAG,  "iniRegistration"+ this.mRequestRegisterCallbackContext);

    }

    public void initAuthentication(String fidoResponse, CallbackContext callbackContext) {

        this.mRequestAuthenticateCallbackContext = callbackContext;
        // Same reset as in initRegistration, for the authentication listener.
        this.mServiceAuthenticationListener = null;
        this.mFidoResponse = fidoResponse;

    }

    /******************  ERRORS  *************************/

    public void registerAuthenticateFailed(String errorMessage) {

         // Errors out every register or authenticate context still pending, each at most once, and
         // nulls it so a late completion call skips it. Both listeners and the camera context are
         // left as they are.
         Log.d(TAG, "@@registerAuthenticateFailed: " + errorMessage);
        if (this.mRequestRegisterCallbackContext != null) {
             Log.d(TAG, "@@registerAuthenticateFailed: mRequestRegisterCallbackContext respond");
            this.mRequestRegisterCallbackContext.error(errorMessage);
            this.mRequestRegisterCallbackContext = null;
        }

        if (this.mServiceRegisterCallbackContext != null) {
             Log.d(TAG, "@@registerAuthenticateFailed: mServiceRegisterCallbackContext respond");
            this.mServiceRegisterCallbackContext.error(errorMessage);
            this.mServiceRegisterCallbackContext = null;
        }

        if (this.mRequestAuthenticateCallbackContext != null) {
             Log.d(TAG, "@@registerAuthenticateFailed: mRequestAuthenticateCallbackContext respond");
            this.mRequestAuthenticateCallbackContext.error(errorMessage);
            this.mRequestAuthenticateCallbackContext = null;
        }

        if (this.mServiceAuthenticateCallbackContext != null) {
             Log.d(TAG, "@@registerAuthenticateFailed: mServiceAuthenticateCallbackContext respond");
            this.mServiceAuthenticateCallbackContext.error(errorMessage);
            this.mServiceAuthenticateCallbackContext = null;
        }
    }

    public void blinkChallengeFailed(String errorMessage){
        // Fails only the registration request context, since the blink challenge goes out on that
        // context alone.
        if (this.mRequestRegisterCallbackContext != null) {

            this.mRequestRegisterCallbackContext.error(errorMessage);
            this.mRequestRegisterCallbackContext = null;
        }
    }

    /******************  COMPLETIONS *************************/

    public void requestCameraPermissionsResponse(String errorMessage, Boolean completed){
        JSONObject obj = new JSONObject();
        try {
            // Granted access is sent as an OK result and denied access as an ERROR result; the
            // camera context is not cleared here.
            if(completed == true) {
                obj.put("resultType", "GRANTED");
                mRequestCameraPermission.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj));
            }
            else{
                obj.put("resultType", "DENIED");
                mRequestCameraPermission.sendPluginResult( new PluginResult(PluginResult.Status.ERROR, obj));
            }
        } catch (JSONException e) {
            mRequestAuthenticateCallbackContext.error(e.getMessage());
        }
    }

    public void registerCompleteResponse() {
         Log.d(TAG, "@@registerCompleteResponse: start method");
        // Answers only after serviceRegisterRequestResponse has stored a service context;
        // otherwise the call does nothing.
        if (this.mServiceRegisterCallbackContext != null) {
             Log.d(TAG, "@@registerCompleteResponse: mServiceRegisterCallbackContext not null");
            JSONObject obj = new JSONObject();
            try {
                obj.put("resultType", "REGISTRATION_COMPLETE");
                 Log.d(TAG, "@@registerCompleteResponse: respond to cordova"+obj);
                this.mServiceRegisterCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj) );
            } catch (JSONException e) {
                this.mServiceRegisterCallbackContext.error(e.getMessage());
            }
            this.mServiceRegisterCallbackContext = null;
        }
    }

    public void authenticateCompleteResponse() {

        // Answers only after serviceAuthenticationRequestResponse has stored a service context;
        // otherwise the call does nothing.
        if (this.mServiceAuthenticateCallbackContext != null) {

            final JSONObject obj = new JSONObject();
            try {
                obj.put("resultType", "AUTHENTICATION_COMPLETE");
                this.mServiceAuthenticateCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj) );
            } catch (JSONException e) {
                this.mServiceAuthenticateCallbackContext.error(e.getMessage());
            }
            this.mServiceAuthenticateCallbackContext = null;
        }
    }

    /******************  REGISTER BANK *************************/

    public void serviceRegisterRequestResponse (String fidoResponse, Integer resultCode, String errorMessage, CallbackContext callbackContext) {

        // The request context is dropped on the first server reply, so each later
        // serviceRegisterRequest in the run takes the FIDO_REGISTRATION branch and answers on the
        // context stored below.
        this.mRequestRegisterCallbackContext = null;

        // A reply with no parked listener is ignored, but the request context above has already
        // been cleared.
        if (this.mServiceRegisterListener != null) {
            this.mServiceRegisterCallbackContext = callbackContext;

            final ServerCommResult result = new ServerCommResult();
            // Only 1200 passes the reply through as response, code and message; any other code
            // becomes an ErrorInfo, e.g. 500 with "x" gives ErrorInfo(500, "x") and no response.
            // resultCode is unboxed, so it must not be null.
            if (resultCode.shortValue() == 1200) {
                result.setResponse(fidoResponse);
                result.setResponseCode(resultCode.shortValue());
                result.setResponseMessage(errorMessage);
            } else {
                final ErrorInfo errorInfo = new
                        ErrorInfo(resultCode, errorMessage);
                result.setErrorInfo(errorInfo);
            }
            this.mServiceRegisterListener.onComplete(result);
            // Cleared after use, so a duplicate reply no longer reaches the client.
            this.mServiceRegisterListener = null;
        }
    }

    public void serviceRequestRegistrationBlinkChallenge(String blinkChallenge, Boolean spoofDetected){
        JSONObject obj = new JSONObject();
        try {
            Log.d(TAG, "## SpoofDetected: " + spoofDetected);

            Log.d(TAG, "## Context: " + mRequestRegisterCallbackContext);
            // Sends the liveness image and spoof flag as a LIVELINESS message, plus the Base64 3D
            // template if one was set.
            obj.put("resultType", "LIVELINESS");
            obj.put("livenessImage", blinkChallenge);
            obj.put("spoofDetected", spoofDetected);
            obj.put("serverSideLiveness",this.encoded3dTemplate);

            PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
            // Keeping the callback leaves the same request context open, so serviceRegisterRequest
            // can later send ADOS_REGISTRATION on it.
            result.setKeepCallback(true);
            mRequestRegisterCallbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            mRequestRegisterCallbackContext.error(e.getMessage());
            mRequestRegisterCallbackContext = null;
        }
    }

    public void serviceRequestRegistrationWithUsernameRequest(IXUAFCommServiceListener resultReceiver) {
        Log.d(TAG, "serviceRequestRegistrationWithUsernameRequest");
        // Clears the service context, then at once gives the client the message stored by
        // initRegistration; resultReceiver is answered synchronously and is not stored.
        this.mServiceRegisterCallbackContext = null;
        final ServerCommResult result = new ServerCommResult();
        result.setResponse(this.mFidoResponse);
        resultReceiver.onComplete(result);
    }

    public void setEncodedSelfieImage(String image) {

        this.mEncodedSelfieImage = image;

    }

    public void set3DTemplate(byte[] template){
        Log.d(TAG, "set3DTemplate");

        // NO_WRAP gives a single Base64 line without newlines, e.g. 3 bytes become 4 characters.
        this.encoded3dTemplate = Base64.encodeToString(template,Base64.NO_WRAP);
    }

    public void serviceRegisterRequest(String fidoResponse, IXUAFCommServiceListener resultReceiver) {
        // The listener is parked before either branch answers, so the server reply can reach it in
        // both cases.
        this.mServiceRegisterListener = resultReceiver;

        Log.d(TAG, "serviceRegisterRequest context: "+mRequestRegisterCallbackContext);
        // First round of a run: the request context is still open, so the message goes out as
        // ADOS_REGISTRATION with the selfie and spoof flag, and the request context is then
        // closed.
        if (this.mRequestRegisterCallbackContext != null) {


            final JSONObject obj = new JSONObject();
            try {
                obj.put("resultType", "ADOS_REGISTRATION");
                obj.put("fidoResponse", fidoResponse);

                obj.put("selfieImage", this.mEncodedSelfieImage);
                obj.put("spoofDetected", this.selfieSpoofDetected);
                Log.d(TAG, "spoofDetected: "+this.selfieSpoofDetected);

                this.mRequestRegisterCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj) );
            } catch (JSONException e) {
                this.mRequestRegisterCallbackContext.error(e.getMessage());
            }
            this.mRequestRegisterCallbackContext = null;
        } else {
            // Later rounds answer on the service context that serviceRegisterRequestResponse
            // handed in, sending only the client message.
            final JSONObject obj = new JSONObject();
            try {
                obj.put("resultType", "FIDO_REGISTRATION");
                obj.put("fidoResponse", fidoResponse);
                this.mServiceRegisterCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj) );
            } catch (JSONException e) {
                this.mServiceRegisterCallbackContext.error(e.getMessage());
            }
            this.mServiceRegisterCallbackContext = null;
        }
    }

    /******************  AUTHENTICATION  *************************/

    public void serviceAuthenticationRequestResponse (String fidoResponse, Integer resultCode, String errorMessage, CallbackContext callbackContext) {

        // As in registration, the first server reply closes the request context, so later rounds
        // go out through the service context.
        this.mRequestAuthenticateCallbackContext = null;

        if (this.mServiceAuthenticationListener != null) {
            this.mServiceAuthenticateCallbackContext = callbackContext;

            final ServerCommResult result = new ServerCommResult();
            // Same success rule as registration: only 1200 passes the reply through, and any other
            // code becomes an ErrorInfo.
            if (resultCode.shortValue() == 1200) {
                result.setResponse(fidoResponse);
                result.setResponseCode(resultCode.shortValue());
                result.setResponseMessage(errorMessage);
            } else {
                final ErrorInfo errorInfo = new
                        ErrorInfo(resultCode, errorMessage);
                result.setErrorInfo(errorInfo);
            }
            this.mServiceAuthenticationListener.onComplete(result);
            this.mServiceAuthenticationListener = null;
        }
    }

    public void serviceRequestAuthenticationWithParams(Bundle status_data,IXUAFCommServiceListener resultReceiver)  {

        // Mirrors the registration handler: clears the service context and answers the client
        // synchronously with the message stored by initAuthentication.
        this.mServiceAuthenticateCallbackContext = null;
        final ServerCommResult result = new ServerCommResult();
        result.setResponse(this.mFidoResponse);
        resultReceiver.onComplete(result);
    }

    public void serviceAuthenticate(String username, String fidoResponse, IXUAFCommServiceListener resultReceiver) {

        this.mServiceAuthenticationListener = resultReceiver;

        // The first-round ADOS_AUTHENTICATION message also carries the Base64 3D template, which
        // ADOS_REGISTRATION does not.
        if (this.mRequestAuthenticateCallbackContext != null) {

            final JSONObject obj = new JSONObject();
            try {
                obj.put("resultType", "ADOS_AUTHENTICATION");
                obj.put("fidoResponse", fidoResponse);
                obj.put("selfieImage", this.mEncodedSelfieImage);
                obj.put("spoofDetected", this.selfieSpoofDetected);
                obj.put("serverSideLiveness", this.encoded3dTemplate);
                this.mRequestAuthenticateCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj) );
            } catch (JSONException e) {
                this.mRequestAuthenticateCallbackContext.error(e.getMessage());
            }
            this.mRequestAuthenticateCallbackContext = null;
        } else {
            // Later rounds answer on the service context from
            // serviceAuthenticationRequestResponse, which is then closed.
            final JSONObject obj = new JSONObject();
            try {
                obj.put("resultType", "FIDO_AUTHENTICATION");
                obj.put("fidoResponse", fidoResponse);
                Log.d(TAG,  "serviceAuthenticate");
                this.mServiceAuthenticateCallbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, obj) );
            } catch (JSONException e) {
                this.mServiceAuthenticateCallbackContext.error(e.getMessage());
            }

            this.mServiceAuthenticateCallbackContext = null;
        }
    }

    public void setRegistrationEvent(RegistrationEvent registrationEvent) {
        this.registrationEvent = registrationEvent;
    }

    public void setAuthenticateEvent(AuthenticateEvent authenticateEvent) {
        this.authenticateEvent = authenticateEvent;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getAlert() {
        return alert;
    }

    public AuthenticateEvent getAuthenticateEvent() {
        return authenticateEvent;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RegistrationEvent getRegistrationEvent() {
        return registrationEvent;
    }

    public Boolean getSelfieSpoofDetected(){
        return this.selfieSpoofDetected;
    }

    /**
     * serviceRegisterRequest and serviceAuthenticate read this flag when they build the first
     * message, so it must be set before they are called.
     */
    public void setSelfieSpoofDetected(Boolean spoof){
        this.selfieSpoofDetected = spoof;
    }

    /**
     * Only stored for other classes; nothing in this class calls the controller.
     */
    public void setFaceController(FaceControllerProtocol controller){
        this.mFaceController = controller;
    }

    public FaceControllerProtocol getFaceController(){
        return this.mFaceController;
    }

    public void setFace3dScore(float score){
        this.face3dScore = score;
    }

    public float getFace3dScore(){
        return this.face3dScore;
    }

}
