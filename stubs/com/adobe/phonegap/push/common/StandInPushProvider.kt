// Stand-in for what the push plugin's providers (GooglePushImpl, HMSPushImpl) share: holds the plugin's context and lifecycle state; it knows no actions.
package com.adobe.phonegap.push.common

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaWebView
import org.json.JSONArray

abstract class StandInPushProvider : PushPluginInterface {
    private var delegate: PushPluginDelegate? = null
    private var foreground = false

    override fun isActive() = delegate != null
    override fun isInForeground() = foreground

    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView, listener: PushPluginDelegate) {
        delegate = listener
        foreground = true
    }

    override fun execute(action: String, data: JSONArray, callbackContext: CallbackContext) = false

    override fun onPause(multitasking: Boolean) { foreground = false }
    override fun onResume(multitasking: Boolean) { foreground = true }
    override fun onDestroy() { delegate = null; foreground = false }
    override fun getDelegate() = delegate
}
