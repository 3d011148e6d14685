/*
 * Runs the scanner plugin's "scan" action under Robolectric with one of two Koin modules,
 * googlePluginsModule or huaweiPluginsModule, and each module makes the call open a different
 * capture screen. Each test starts Koin with its module and then loads the plugin into the
 * PluginHost. It calls exec and, inside openStartedScreen, checks that screen's texts, its
 * viewfinder size or torch state. It then shows a code to the host camera and reads the call's
 * answer. The camera permission is granted in init, before any screen opens, and stop() ends Koin
 * after each test so that the next scanner() call can start it again.
 */
package meldetec.acuity.cordova.plugins.scanner

import android.Manifest
import android.app.Activity
import android.app.Application
import android.hardware.Camera
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import meldetec.acuity.cordova.plugins.PluginHost
import meldetec.acuity.cordova.plugins.scanner.google.BarcodeCaptureActivity
import meldetec.acuity.cordova.plugins.scanner.huawei.MeldetecActivity
import meldetec.acuity.cordova.plugins.scanner.huawei.draw.CameraOperation
import meldetec.acuity.mobile.googlePluginsModule
import meldetec.acuity.mobile.huaweiPluginsModule
import meldetec.acuity.mobile.testing.AppHost
import meldetec.acuity.mobile.testing.HostCamera
import org.apache.cordova.PluginResult.Status
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidScannerTest {

    private val host = PluginHost()
    /**
     * Passed as the last argument of scan; both screens put its title and subtitle into their
     * textView and subtitle views.
     */
    private val title = JSONObject().put("title", "Scan to pay").put("subtitle", "Point at the code")

    init {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = stopKoin()

    /**
     * Koin is started before the plugin is loaded. startKoin throws if Koin is already running, so
     * each test calls this once and relies on stop() to end it.
     */
    private fun scanner(module: org.koin.core.module.Module): AndroidScanner {
        startKoin { modules(module) }
        return host.load(AndroidScanner())
    }

    private fun text(screen: Activity, id: String) = screen.findViewById<TextView>(view(id)).text.toString()

    /**
     * Resolves a view id by its resource name in the meldetec.acuity.mobile package; getIdentifier
     * gives 0 for an unknown name, and the find then returns null.
     */
    private fun view(id: String) = RuntimeEnvironment.getApplication().resources.getIdentifier(id, "id", "meldetec.acuity.mobile")

    /** The device's camera, as the screen opens it on its preview surface. */
    private fun openCamera(screen: Activity): Camera {
        // The surfaces are shown first so that the screen opens its camera. The Camera is then
        // read from the screen's private cameraOperation field, which the torch test inspects.
        AppHost.showSurfaces(screen.window.decorView)
        return ReflectionHelpers.getField<CameraOperation>(screen, "cameraOperation").camera
    }

    /** The back camera shows [value] as a QR code until the screen has read it. */
    private fun showCode(screen: Activity, value: String) {
        HostCamera.Back.shows = value
        // Blocks until the screen is finishing, which happens once it has read the code and
        // answered the call.
        AppHost.await("the code to be read") { screen.isFinishing }
    }

    @Test
    fun googleScreenAnswersTheBarcodeItReads() {
        // The fourth number is the timeout in seconds, as the timeout test shows with 7. The test
        // checks 0.6 and 0.4 as the viewfinder's share of the display width and height.
        val call = host.exec(scanner(googlePluginsModule), "scan", 256, 0.6, 0.4, 30, title)
        host.openStartedScreen<BarcodeCaptureActivity> { screen ->
            assertEquals("Scan to pay", text(screen, "textView"))
            assertEquals("Point at the code", text(screen, "subtitle"))
            val metrics = screen.resources.displayMetrics
            val viewFinder = screen.findViewById<View>(view("viewfinder")).layoutParams
            // For example, a display 320 pixels wide gives a viewfinder 192 pixels wide, and one
            // 470 pixels tall gives a height of 188.
            assertEquals((metrics.widthPixels * 0.6).toInt(), viewFinder.width)
            assertEquals((metrics.heightPixels * 0.4).toInt(), viewFinder.height)
            openCamera(screen)
            showCode(screen, "ACC-1234")
        }
        // The success answer is a JSON array holding the decoded text.
        assertEquals("[\"ACC-1234\"]", call.value().toString())
    }

    @Test
    fun googleScreenBackOrTimeoutAnswersTheError() {
        val plugin = scanner(googlePluginsModule)
        // Called with no arguments; backing out of the screen answers an error carrying an empty
        // array.
        val back = host.exec(plugin, "scan")
        host.openStartedScreen<BarcodeCaptureActivity> { it.onBackPressed() }
        assertEquals("[]", back.value(Status.ERROR).toString())

        val timeout = host.exec(plugin, "scan", 256, 0.5, 0.7, 7)
        // Idling the main looper for exactly the 7 seconds passed as the timeout makes the screen
        // give up and answer the same empty error.
        host.openStartedScreen<BarcodeCaptureActivity> { ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS) }
        assertEquals("[]", timeout.value(Status.ERROR).toString())
    }

    @Test
    fun huaweiScreenTogglesTheTorchAndAnswersTheDecodedValue() {
        val call = host.exec(scanner(huaweiPluginsModule), "scan", 256, 0.5, 0.7, 30, title)
        host.openStartedScreen<MeldetecActivity> { screen ->
            assertEquals("Scan to pay", text(screen, "textView"))
            assertEquals("Point at the code", text(screen, "subtitle"))
            val camera = openCamera(screen)
            val torch = screen.findViewById<ImageView>(view("flash_light"))
            // The clicks cycle the flash mode from "auto" to "off" and then to "torch", and the
            // torch icon switches to the torch_active drawable.
            torch.performClick() // the host's camera starts in "auto"
            assertEquals("off", camera.parameters.flashMode)
            torch.performClick()
            assertEquals("torch", camera.parameters.flashMode)
            // Compares the resource id that the ImageView's drawable was created from, not the
            // drawable itself.
            assertEquals(screen.resources.getIdentifier("torch_active", "drawable", "meldetec.acuity.mobile"),
                shadowOf(torch.drawable).createdFromResId)
            showCode(screen, "ACC-5678")
        }
        assertEquals("[\"ACC-5678\"]", call.value().toString())
    }
}
