package com.adobe.phonegap.push.common;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Implemented per push provider, so callers stay provider-agnostic. initialize stores the context
 * and delegate, and its documentation places that before execute and the lifecycle callbacks.
 */
public interface PushPluginInterface {
    boolean isActive();
    boolean isInForeground();

    /**
     * Stores the Context and initializes other necessary agents.
     *
     * @param cordova the interface between Android and the Cordova activity that launched the plugin
     * @param webView the Android instance of the Cordova WebView
     * @param listener this interface's handler
     */
    void initialize(CordovaInterface cordova, CordovaWebView webView, PushPluginDelegate listener);

    /**
     * Executes the request OS Push Provider agnostic.
     *
     * @param action the action to execute.
     * @param data the input parameters to this action provided by the JS side.
     * @param callbackContext the callback context to be used when calling the PhoneGap plugin result methods.
     *
     * @return {Boolean} whether the action is valid
     */
    boolean execute(String action, JSONArray data, CallbackContext callbackContext);

    /**
     * Performs any clean-up and forgetting, as the activity is paused.
     *
     * @param multitasking Flag indicating if multitasking is turned on for app.
     */
    void onPause(boolean multitasking);

    /**
     * Performs a forget of the Activity, when the app is resuming
     *
     * @param multitasking Flag indicating if multitasking is turned on for app.
     */
    void onResume(boolean multitasking);

    /**
     * Last lifecycle callback, following the onPause and onResume pair.
     */
    void onDestroy();

    PushPluginDelegate getDelegate();
}
