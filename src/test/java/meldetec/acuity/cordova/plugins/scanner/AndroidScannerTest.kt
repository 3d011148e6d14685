package meldetec.acuity.cordova.plugins.scanner

import android.Manifest
import android.app.Activity
import android.app.Application
import android.hardware.Camera
import android.util.SparseArray
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import meldetec.acuity.cordova.plugins.PluginHost
import meldetec.acuity.cordova.plugins.scanner.google.BarcodeCaptureActivity
import meldetec.acuity.cordova.plugins.scanner.huawei.MeldetecActivity
import meldetec.acuity.cordova.plugins.scanner.huawei.draw.CameraOperation
import meldetec.acuity.mobile.googlePluginsModule
import meldetec.acuity.mobile.huaweiPluginsModule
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [AndroidScannerTest.HostBarcodeReader::class])
class AndroidScannerTest {

    private val host = PluginHost()
    private val title = JSONObject().put("title", "Scan to pay").put("subtitle", "Point at the code")

    init {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = stopKoin()

    private fun scanner(module: org.koin.core.module.Module): AndroidScanner {
        startKoin { modules(module) }
        return host.load(AndroidScanner())
    }

    private fun text(screen: Activity, id: String) = screen.findViewById<TextView>(view(id)).text.toString()

    private fun view(id: String) = RuntimeEnvironment.getApplication().resources.getIdentifier(id, "id", "meldetec.acuity.mobile")

    /** The device's camera, as the screen opens it on its preview surface. */
    private fun openCamera(screen: Activity): Camera {
        val holder = shadowOf(screen.findViewById<SurfaceView>(view("surfaceView"))).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        return ReflectionHelpers.getField<CameraOperation>(screen, "cameraOperation").camera
    }

    /** A preview frame (NV21) of the camera that shows [value] as a QR code. */
    private fun showCode(camera: Camera, value: String) {
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, 200, 200)
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        for (y in 0 until code.height) for (x in 0 until code.width) if (code[x, y]) frame[(y + 10) * size.width + x + 10] = 0
        shadowOf(camera).invokePreviewCallback(frame)
    }

    @Test
    fun googleScreenAnswersTheBarcodeItReads() {
        val call = host.exec(scanner(googlePluginsModule), "scan", 256, 0.6, 0.4, 30, title)
        host.openStartedScreen<BarcodeCaptureActivity> { screen ->
            assertEquals("Scan to pay", text(screen, "textView"))
            assertEquals("Point at the code", text(screen, "subtitle"))
            val metrics = screen.resources.displayMetrics
            val viewFinder = screen.findViewById<View>(view("viewfinder")).layoutParams
            assertEquals((metrics.widthPixels * 0.6).toInt(), viewFinder.width)
            assertEquals((metrics.heightPixels * 0.4).toInt(), viewFinder.height)
            showCode(openCamera(screen), "ACC-1234")
        }
        assertEquals("[\"ACC-1234\"]", call.value().toString())
    }

    @Test
    fun googleScreenBackOrTimeoutAnswersTheError() {
        val plugin = scanner(googlePluginsModule)
        val back = host.exec(plugin, "scan")
        host.openStartedScreen<BarcodeCaptureActivity> { it.onBackPressed() }
        assertEquals("[]", back.value(Status.ERROR).toString())

        val timeout = host.exec(plugin, "scan", 256, 0.5, 0.7, 7)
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
            torch.performClick() // the host's camera starts in "auto"
            assertEquals("off", camera.parameters.flashMode)
            torch.performClick()
            assertEquals("torch", camera.parameters.flashMode)
            assertEquals(screen.resources.getIdentifier("torch_active", "drawable", "meldetec.acuity.mobile"),
                shadowOf(torch.drawable).createdFromResId)
            showCode(camera, "ACC-5678")
        }
        assertEquals("[\"ACC-5678\"]", call.value().toString())
    }

    /** Mobile Vision's native barcode reader is not on the JVM: on the host, ZXing reads the camera frame. */
    @Implements(BarcodeDetector::class)
    class HostBarcodeReader {
        @Implementation
        fun detect(frame: Frame): SparseArray<Barcode> = SparseArray<Barcode>().apply {
            val size = frame.metadata
            val luminance = PlanarYUVLuminanceSource(frame.grayscaleImageData.array(), size.width, size.height, 0, 0, size.width, size.height, false)
            val value = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(luminance))).text
            put(0, Barcode().apply { rawValue = value; displayValue = value })
        }
    }
}
