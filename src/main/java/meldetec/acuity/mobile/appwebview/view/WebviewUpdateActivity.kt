/*
 * Shows a WebView update prompt that the user can dismiss. On creation it locks portrait, hides
 * the action bar and reports a view event. The update button hands off to the helper's store link.
 * The dismiss button reports a tap and asks for confirmation. Confirming restarts MainActivity
 * with SKIP_WEBVIEW_CHECK set. The checkbox writes its state straight into the persisted
 * neverShowUpdateScreen flag.
 */
package meldetec.acuity.mobile.appwebview.view

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import meldetec.acuity.cordova.plugins.observability.InstanaAnalytics
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.R
import meldetec.acuity.mobile.appwebview.helper.WebviewUpdateHelper

class WebviewUpdateActivity : AppCompatActivity() {
    private fun confirmationAlert(): AlertDialog {
        // A new dialog is built on every dismiss tap; Cancel only closes it and leaves this screen
        // in place.
        val alertDialog = AlertDialog.Builder(
            this, R.style.AlertDialogTheme
        ).setMessage("Are you sure you want to update later?")
            .setPositiveButton("Confirm") { dialog: DialogInterface?, _ ->
                val intent = Intent(this, MainActivity::class.java)
                // MainActivity can read this extra as true to tell that the user chose to update
                // later.
                intent.putExtra(WebviewUpdateHelper.SKIP_WEBVIEW_CHECK, true)
                // NEW_TASK together with CLEAR_TASK removes the current task, including this
                // screen, so Back from MainActivity does not return to the prompt.
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }.setNeutralButton("Cancel") { dialog: DialogInterface, _ -> dialog.dismiss() }
            .create()
        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_update)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.hide()
        InstanaAnalytics.reportOpenViewEvent(WebviewUpdateHelper.createInstanaEvent(WebviewUpdateHelper.DISMISSABLE_WEBVIEW_PROMPT_VIEWED, this.javaClass.simpleName))

        findViewById<Button>(R.id.update_button).setOnClickListener{
            WebviewUpdateHelper.openWebviewPlayStorePage( this, this.javaClass.simpleName)
        }

        findViewById<Button>(R.id.update_dismiss_button)
            .setOnClickListener{
            InstanaAnalytics.reportTapEvent(WebviewUpdateHelper.createInstanaEvent("WEBVIEW_UPDATE_DISMISSED",this.javaClass.simpleName))
            confirmationAlert().show()
        }

        // Runs on both checking and unchecking. The same CHECKED event name is reported either
        // way, and unchecking writes false back to the stored flag.
        findViewById<CheckBox>(R.id.update_check_box).setOnCheckedChangeListener { _, isChecked ->
            InstanaAnalytics.reportTapEvent(WebviewUpdateHelper.createInstanaEvent("NEVER_SHOW_WEBVIEW_UPDATE_CHECKED",this.javaClass.simpleName))
            WebviewUpdateHelper.neverShowUpdateScreen = isChecked
        }
    }
}
