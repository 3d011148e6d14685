package meldetec.acuity.cordova.plugins.pdf

import android.app.Application
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import meldetec.acuity.mobile.R
import org.apache.cordova.CordovaInterfaceImpl
import org.apache.cordova.CordovaPreferences
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PDFPluginTest {
    private val bytes = "%PDF-1.4\n%%EOF\n".toByteArray()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val plugin = PDFPlugin().apply { privateInitialize("PDFPlugin", CordovaInterfaceImpl(activity), null, CordovaPreferences()) }

    private fun call(action: String, vararg args: Any) {
        val json = JSONArray().put(Base64.encodeToString(bytes, Base64.NO_WRAP))
        args.forEach { json.put(it) }
        assertTrue(plugin.execute(action, json, null))
    }

    @Test
    fun viewDocumentOpensTheStyledViewerAndTheFileGoesWhenItCloses() {
        val style = JSONObject("""{"alignment":"center","textColor":"#112233","gradient":{"colors":["#ff0000","#0000ff"],"angleDegree":90}}""")
        call("viewDocument", " Statement ", "stmt", style)
        val file = File(activity.filesDir, "stmt.pdf")
        assertArrayEquals(bytes, file.readBytes())

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PDFViewerActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(PDFViewerActivity::class.java, intent).setup()
        val viewer = controller.get()
        val title = viewer.findViewById<TextView>(R.id.toolbar_title)
        assertEquals("Statement", title.text.toString())
        assertEquals(0xFF112233.toInt(), title.currentTextColor)
        assertTrue(viewer.findViewById<Toolbar>(R.id.toolbar).background is GradientDrawable)

        assertNotNull(shadowOf(viewer).optionsMenu.findItem(R.id.share_file).icon)

        controller.pause().stop().destroy()
        assertFalse(file.exists())
    }

    @Test
    fun shareDocumentSharesThePdfThroughTheFileProvider() {
        call("shareDocument", "Statement")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("meldetec.acuity.mobile.fileprovider", uri.authority)

        Robolectric.setupContentProvider(FileProvider::class.java)
        activity.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Statement.pdf", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(bytes.size.toLong(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
    }
}
