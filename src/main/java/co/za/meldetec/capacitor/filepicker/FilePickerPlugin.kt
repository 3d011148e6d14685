/*
 * Lets JavaScript callers pick any file through the system content picker and get back either its
 * content URI or its bytes as Base64. Both entry points store the call and a request code, check
 * read permission, and then open the picker either directly or after a permission prompt. The
 * activity result is routed back by request code to resolve or reject the stored call. Only one
 * pending call is kept, so a second pick started before the first returns replaces it.
 */
package co.za.meldetec.capacitor.filepicker

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.getcapacitor.annotation.PermissionCallback
import java.io.InputStream

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@CapacitorPlugin(
    name = "FilePickerPlugin",
    permissions = [
        Permission(
            alias = "READ_STORAGE",
            strings = [
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES
            ]
        )
    ],
    requestCodes = [
        FilePickerPlugin.PICK_FILE_REQUEST_CODE,
        FilePickerPlugin.PICK_FILE_CONTENT_REQUEST_CODE
    ]
)
class FilePickerPlugin : Plugin() {
    /**
     * Pending call, resolved or rejected when the picker returns; set in initiateFilePick.
     */
    private var savedCall: PluginCall? = null
    /**
     * Request code of the pending pick. It is read again after a permission prompt because the
     * callback receives only the call.
     */
    private var currentRequestCode: Int = -1

    companion object {
        const val PICK_FILE_REQUEST_CODE = 1001
        const val PICK_FILE_CONTENT_REQUEST_CODE = 1002
    }

    /**
     * When returnBase64 is false, resolves with {url}. Otherwise it reads the whole stream into
     * memory and resolves with {base64}. Any exception becomes a rejection carrying its message.
     */
    private fun handleFilePicked(uri: Uri, returnBase64: Boolean) {
        try {
            val contentResolver = bridge.context.contentResolver

            if (returnBase64) {
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                val fileData = inputStream?.use { it.readBytes() }
                val base64String = Base64.encodeToString(fileData, Base64.DEFAULT)
                savedCall?.resolve(JSObject().put("base64", base64String))
            } else {
                savedCall?.resolve(JSObject().put("url", uri.toString()))
            }
        } catch (e: Exception) {
            savedCall?.reject("Error processing file: ${e.message}")
        }
    }

    private fun hasReadPermission(): Boolean {
        // On API 33 and above checks READ_MEDIA_IMAGES, below that READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            android.Manifest.permission.READ_MEDIA_IMAGES
        } else {
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        }
        return ContextCompat.checkSelfPermission(
            bridge.context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun initiateFilePick(call: PluginCall, requestCode: Int) {
        savedCall = call
        currentRequestCode = requestCode

        if (hasReadPermission()) {
            openFilePicker(requestCode)
        } else {
            requestReadPermission(call)
        }
    }

    private fun openFilePicker(requestCode: Int) {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.type = "*/*"
        i.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(savedCall, i, requestCode)
    }

    private fun requestReadPermission(call: PluginCall) {
        requestPermissionForAlias("READ_STORAGE", call, "readPermissionCallback")
    }

    @PermissionCallback
    private fun readPermissionCallback(call: PluginCall) {
        openFilePicker(currentRequestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val uri = data?.data

            if (uri != null) {
                // Code 1001 returns the URI, and code 1002 returns the Base64 contents.
                when (requestCode) {
                    PICK_FILE_REQUEST_CODE -> handleFilePicked(uri, false)
                    PICK_FILE_CONTENT_REQUEST_CODE -> handleFilePicked(uri, true)
                    else -> savedCall?.reject("Unknown request code")
                }
            } else {
                savedCall?.reject("Failed to pick a file.")
            }
        } else {
            // Any result other than RESULT_OK, including backing out of the picker, is reported as
            // a cancellation.
            savedCall?.reject("User cancelled file picker.")
        }
    }

    @PluginMethod
    fun pickFile(call: PluginCall) {
        initiateFilePick(call, PICK_FILE_REQUEST_CODE)
    }

    @PluginMethod
    fun pickFileContents(call: PluginCall) {
        initiateFilePick(call, PICK_FILE_CONTENT_REQUEST_CODE)
    }
}
