/*
 * Checks that GradientCameraPreview keeps exactly two children, the gradient and one tint layer,
 * across repeated layouts and a detach and reattach, and that the gradient drawable is set again
 * after reattaching.
 */
package com.veldenia.video

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GradientCameraPreviewTest {

    @Test
    fun overlayStaysOneLayerAndTheGradientComesBackOnReattach() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Alpha 64 makes the tint half-transparent red, so a wrong layer count would change what
        // shows through.
        val preview = GradientCameraPreview(activity).apply { overlayColor = Color.argb(64, 255, 0, 0) }
        activity.setContentView(preview)
        // rotated twice: the gradient and one tint layer
        preview.layout(0, 0, 40, 60)
        // Width and height are swapped from the first layout. A second tint layer added on resize
        // would make the count 3.
        preview.layout(0, 0, 60, 40)
        assertEquals(2, preview.childCount)

        // detached and attached again at the same size
        val parent = preview.parent as ViewGroup
        parent.removeView(preview)
        parent.addView(preview)
        // Reattaching at an unchanged size is the case checked here: the drawable must come back
        // without any size change.
        assertNotNull(preview._gradientView.drawable)
        assertEquals(2, preview.childCount)
    }
}
