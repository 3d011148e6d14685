/*
 * Keeps the shared flags and actions for the screens that ask the user to update the system
 * WebView. Two Boolean flags are saved as "true" or "false" strings in SecureDataStorage, which
 * Koin injects. A missing or unrecognised value reads as false. Both update activities build their
 * analytics events through createInstanaEvent and send their update button through
 * openWebviewPlayStorePage.
 */
package meldetec.acuity.mobile.appwebview.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import meldetec.acuity.cordova.plugins.observability.InstanaAnalytics
import meldetec.acuity.cordova.plugins.observability.model.InstanaEvent
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object WebviewUpdateHelper : KoinComponent {
    /**
     * Public because WebviewUpdateActivity uses it as the intent extra key it passes to
     * MainActivity.
     */
    const val SKIP_WEBVIEW_CHECK = "SKIP_WEBVIEW_CHECK"
    const val DISMISSABLE_WEBVIEW_PROMPT_VIEWED = "DISMISSABLE_WEBVIEW_PROMPT_VIEWED"
    private const val WEBVIEW_UPDATE_PROMPT_VIEWED = "WEBVIEW_UPDATE_PROMPT_VIEWED"
    private const val STOP_SHOWING_WEBVIEW_UPDATE_SCREEN = "STOP_SHOWING_WEBVIEW_UPDATE_SCREEN"
    private const val WEBVIEW_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.google.android.webview"
    /**
     * Resolved lazily, so Koin must be started before either flag property is first read or
     * written.
     */
    private val secureDataStorage: SecureDataStorage by inject()

    private fun isHmsAvailable(context: Context): Boolean{
        // Only a SUCCESS result counts as available; any other status is treated as no HMS.
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    fun createInstanaEvent(eventName:String, screenName: String): InstanaEvent {
            // The timestamp is taken here, so build the event just before reporting it; the
            // activity name, source and category stay fixed for every event.
            return InstanaEvent("ForceUpdateActivity", screenName, "NativeAndroidApp", eventName, System.currentTimeMillis(), 0L , "WEBVIEW_FORCE_UPDATE","")
    }

    var initialUpdateScreenViewed: Boolean
        get() {
            val valueStr: String? = secureDataStorage[WEBVIEW_UPDATE_PROMPT_VIEWED]
            // parseBoolean returns false for null, so the flag reads as false until something sets
            // it.
            return java.lang.Boolean.parseBoolean(valueStr)
        }
        set(value) {
            secureDataStorage[WEBVIEW_UPDATE_PROMPT_VIEWED] = value.toString()
        }

    var neverShowUpdateScreen: Boolean
        get() {
            val valueStr: String? = secureDataStorage[STOP_SHOWING_WEBVIEW_UPDATE_SCREEN]
            return java.lang.Boolean.parseBoolean(valueStr)
        }
        set(value) {
            secureDataStorage[STOP_SHOWING_WEBVIEW_UPDATE_SCREEN] = value.toString()
        }

    fun openWebviewPlayStorePage(context: Context, screenName:String ) {
        // On devices where HMS reports available, nothing happens: no event is reported and no
        // activity starts.
        if (!isHmsAvailable(context)) {
            InstanaAnalytics.reportTapEvent(createInstanaEvent("FORCE_UPDATE_WEBVIEW_OPEN_STORE",screenName))
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(WEBVIEW_PLAY_STORE_LINK )))
        }
    }
}
