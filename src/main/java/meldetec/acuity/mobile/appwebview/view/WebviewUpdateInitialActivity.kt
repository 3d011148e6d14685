/*
 * Shows the first WebView update screen. Its only handled action is the update button, which opens
 * the store page through the helper.
 */
package meldetec.acuity.mobile.appwebview.view

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import meldetec.acuity.cordova.plugins.observability.InstanaAnalytics
import meldetec.acuity.mobile.R
import meldetec.acuity.mobile.appwebview.helper.WebviewUpdateHelper

class WebviewUpdateInitialActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_update_initial)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.hide()
        InstanaAnalytics.reportOpenViewEvent(WebviewUpdateHelper.createInstanaEvent("SHOW_WEBVIEW_FORCE_UPDATE", this.javaClass.simpleName))
        // Set as soon as the screen is created, before the user does anything, so it counts as
        // viewed even if the user leaves at once.
        WebviewUpdateHelper.initialUpdateScreenViewed = true

        findViewById<Button>(R.id.update_initial_button).setOnClickListener{
            WebviewUpdateHelper.openWebviewPlayStorePage( this,  this.javaClass.simpleName)
        }
    }
}
