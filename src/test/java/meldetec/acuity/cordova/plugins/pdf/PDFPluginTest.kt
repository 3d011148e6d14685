/*
 * Runs the PDF plugin through the app's bridge and follows it into the screens it starts. The
 * viewDocument action writes the Base64 bytes to a named file in the app's files directory and
 * opens PDFViewerActivity, which applies the given title style and deletes the file when
 * destroyed. The shareDocument action hands the PDF to a chooser through the app's FileProvider.
 * Each call's callbackId is the action name, which is how replies are matched.
 */
package meldetec.acuity.cordova.plugins.pdf

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.R
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The PDF plugin, reached as the web side's exec reaches it, and the viewer it opens. */
@RunWith(RobolectricTestRunner::class)
class PDFPluginTest {
    /**
     * The smallest PDF the viewer can load: a catalog, a page tree and one page with a 595 by 842
     * media box.
     */
    private val bytes = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
        "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
        "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n%%EOF\n").toByteArray()

    @After fun tearDown() { stopKoin() }

    /** The screen the plugin starts for [action] (past the app's own permission dialog). */
    private fun exec(activity: MainActivity, action: String, vararg args: Any): Intent {
        // The document bytes are the first argument; the caller's arguments follow them.
        AppHost.post(activity, AppHost.cordova(action, "PDFPlugin", action, JSONArray(listOf(Base64.encodeToString(bytes, Base64.NO_WRAP), *args))))
        var started: Intent? = null
        AppHost.await("the started screen") {
            // The app's own permission request is started first, so started activities are drained
            // until one of another kind appears. The sequence ends at the first null.
            started = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
            started != null
        }
        return started!!
    }

    @Test
    fun viewDocumentOpensTheStyledViewerAndTheFileGoesWhenItCloses() {
        val activity = AppHost.start()
        val style = JSONObject("""{"alignment":"center","textColor":"#112233","gradient":{"colors":["#ff0000","#0000ff"],"angleDegree":90}}""")
        // The padded title is trimmed in the toolbar, and stmt names the file as stmt.pdf.
        val intent = exec(activity, "viewDocument", " Statement ", "stmt", style)
        val file = File(activity.filesDir, "stmt.pdf")
        assertArrayEquals(bytes, file.readBytes())
        assertEquals(PDFViewerActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(PDFViewerActivity::class.java, intent).setup()
        val viewer = controller.get()
        val title = viewer.findViewById<TextView>(R.id.toolbar_title)
        assertEquals("Statement", title.text.toString())
        // A six-digit color is read as fully opaque, so #112233 becomes 0xFF112233.
        assertEquals(0xFF112233.toInt(), title.currentTextColor)
        // A gradient in the style turns the toolbar background into a GradientDrawable.
        assertTrue(viewer.findViewById<Toolbar>(R.id.toolbar).background is GradientDrawable)
        assertNotNull(shadowOf(viewer).optionsMenu.findItem(R.id.share_file).icon)
        // the document loads: one A4 page
        val pdfView = viewer.findViewById<PDFView>(R.id.pdfView)
        AppHost.await("the loaded document") { pdfView.pageCount > 0 }
        assertEquals(1, pdfView.pageCount)
        // The page keeps the media box's aspect ratio, 595/842 ≈ 0.707.
        assertEquals(595f / 842f, pdfView.getPageSize(0).width / pdfView.getPageSize(0).height, 0.01f)

        // Running the viewer through pause, stop and destroy is what removes the file it was
        // given.
        controller.pause().stop().destroy()
        assertFalse(file.exists())
    }

    @Test
    fun shareDocumentSharesThePdfThroughTheFileProvider() {
        val activity = AppHost.start()
        // a null file name falls back to the title
        val chooser = exec(activity, "shareDocument", "Statement", JSONObject.NULL)
        var reply: JSONObject? = null
        // the plugin answers on the bridge's thread just after it starts the chooser
        AppHost.await("the reply") { AppHost.drain { if (it.optString("callbackId") == "shareDocument") reply = it }; reply != null }
        assertEquals(true, reply!!.getBoolean("success"))
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("meldetec.acuity.mobile.fileprovider", uri.authority)

        // The provider must be registered before its URI can be queried in the test.
        Robolectric.setupContentProvider(FileProvider::class.java)
        activity.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // With no file name given, the shared name is the title plus .pdf, and the size
            // matches the bytes sent.
            assertEquals("Statement.pdf", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(bytes.size.toLong(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
    }
}
