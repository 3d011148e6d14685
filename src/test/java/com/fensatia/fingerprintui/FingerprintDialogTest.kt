/*
 * Shows the fingerprint dialog in a plain activity and checks that showError puts the message in
 * the warning colour, and that within 1.6 seconds the status returns to the touch prompt in the
 * light hint colour.
 */
package com.fensatia.fingerprintui

import android.app.Activity
import android.app.Application
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FingerprintDialogTest {

    @Test
    fun anErrorShowsInWarningColourAndTheTouchPromptReturns() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = FingerprintDialog(activity).title("Confirm").description("Pay R100").show()
        // The status view is looked up in the most recent alert dialog, so show must already have
        // run.
        val status = ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.fingerprint_status)

        assertEquals(activity.getString(R.string.fui_fingerprint_touch), status.text.toString())
        dialog.showError("Not recognised")
        assertEquals("Not recognised", status.text.toString())
        assertEquals(activity.getColor(R.color.fui_warning_fingerprint), status.currentTextColor)

        // Advancing the main looper by 1600 ms runs any reset that showError posted within that
        // time.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
        assertEquals(activity.getString(R.string.fui_fingerprint_touch), status.text.toString())
        assertEquals(activity.getColor(R.color.fui_hint_fingerprint_light), status.currentTextColor)
    }
}
