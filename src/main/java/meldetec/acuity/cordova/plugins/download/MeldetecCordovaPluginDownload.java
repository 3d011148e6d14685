/*
 * Cordova plugin that takes a base64-encoded image from JavaScript through the "downloadQR"
 * action, decodes it into a bitmap and saves it as a JPEG in a "Meldetec QR" folder under DCIM. On
 * Android 10 and later it creates a MediaStore entry and writes through the content resolver.
 * Earlier versions write a file directly, but first request storage permissions, keeping the
 * payload and callback in fields until onRequestPermissionResult resumes the save. The encoding
 * and writing run on Cordova's thread pool, and each outcome reaches JavaScript as an OK result
 * that carries true or false.
 */
package meldetec.acuity.cordova.plugins.download;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MeldetecCordovaPluginDownload extends CordovaPlugin {

    private static final String TAG = "MeldetecCordovaPluginDownload";

    //PRIVATE
    private final String QR_FOLDER = "Meldetec QR";
    private final String QR_FORMAT = "image/jpeg";

    /**
     * Request code used to recognise the reply to this plugin's storage permission request in
     * onRequestPermissionResult.
     */
    private static final int STORAGE_PERMISSIONS = 1230456;

    /**
     * The pending callback and payload are kept between execute and the permission reply, and each
     * call overwrites them, so a second call made before the reply replaces the first.
     */
    CallbackContext callbackContext = null;
    String b64QR = "";

    /**
     * Returns true only below Android 10 when either storage permission is missing; in that case
     * the request has already been issued, and the caller must defer the save until the reply
     * arrives.
     */
    private boolean checkPermissionsNeeded()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if ((cordova.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (cordova.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                // Request permission from the user
                cordova.requestPermissions(this,
                        STORAGE_PERMISSIONS,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        });
                return true;
            }
        }
        // no permission is needed
        return false;
    }

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        if(action.equals("downloadQR")){
            if(data.length()==1){
                b64QR = data.getString(0);
                this.callbackContext = callbackContext;
                boolean permissionsNeeded = checkPermissionsNeeded();

                // When a request was issued, nothing is saved here; onRequestPermissionResult
                // resumes with the stored payload.
                if (!permissionsNeeded){
                    downloadQR(b64QR, callbackContext);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        if (requestCode == STORAGE_PERMISSIONS){
            // If the result array is not empty and the permission is granted,
            // continue with the pending QR download.
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {

                if (callbackContext != null){
                    if (b64QR.length() > 0){
                        downloadQR(b64QR, callbackContext);
                        // The return skips the failure report below, because downloadQR sends its
                        // own result.
                        return;
                    }
                }
            }else{
                // Permission was denied. Display an error message.
                Toast.makeText(cordova.getActivity(),
                        "Permission not Granted!. Please enable Storage permission in Android Settings",
                        Toast.LENGTH_SHORT).show();
            }
            // Reached on denial, or when the stored callback or payload is missing after a grant.
            Log.e(TAG, "QR download failed, permission denied of context lost");
            if (callbackContext != null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
            }
        }
    }

    /**
     * A null or empty payload is reported as false at once, on the calling thread; otherwise
     * decoding and writing happen on a pool thread, and the result is sent from there.
     */
    private void downloadQR(String b64QR, final CallbackContext callbackContext)
    {
        if(b64QR!=null && b64QR.length()>0) {
            cordova.getThreadPool().execute(new Runnable(){
                @Override
                public void run() {
                    OutputStream outputStream = null;
                    Uri imageUri = null;
                    File file = null;
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        String wildcard = format.format(new Date());
                        // Names follow "dd-MM-yyyy_<epoch millis>.jpeg"; the millisecond suffix
                        // keeps names distinct for several saves on the same day.
                        String fileName = String.format("%s_%d.jpeg", wildcard, System.currentTimeMillis());
                        byte[] bytes = Base64.decode(b64QR, Base64.DEFAULT);
                        // decodeByteArray yields null for bytes that are not an image, so compress
                        // then throws; the catch block turns that into cleanup and a false result.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        /*From Android 10 and up */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver resolver = cordova.getContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, QR_FORMAT);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM
                                        + File.separator + QR_FOLDER );
                            // The relative path places the new entry under DCIM/Meldetec QR; the
                            // returned URI is kept so the entry can be deleted if writing fails.
                            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            outputStream = resolver.openOutputStream(imageUri);
                        }

                        /*Below Android 10 */
                        else {
                            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            File qrDir = new File(dir.getAbsolutePath() + File.separator + QR_FOLDER);

                            if (!qrDir.exists()) {
                                if (!qrDir.mkdirs()) {
                                    // If the subfolder cannot be created, the image goes straight
                                    // into DCIM.
                                    qrDir = new File(dir.getAbsolutePath());
                                }
                            }

                            file = new File(qrDir, fileName);
                            outputStream = new FileOutputStream(file);
                        }

                        // Quality 100 is the highest JPEG setting; compress's own boolean is what
                        // JavaScript receives on this path.
                        boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();

                        if (file != null) {
                            // Scanning is only needed for direct file writes so that gallery apps
                            // see the image; MediaStore inserts are already indexed, and the
                            // listener ignores completion.
                            MediaScannerConnection.scanFile(cordova.getContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {}
                            });
                        }

                        Log.i(TAG, "QR saved.");

                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, saved));
                    } catch(Exception ex) {
                        Log.e(TAG, "QR download failed." + ex.getLocalizedMessage());
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            // Removes the partial MediaStore entry or file, so a failed save does
                            // not leave an empty image behind.
                            if (imageUri != null) {
                                cordova.getContext().getContentResolver().delete(imageUri, null, null);
                            } else if (file != null) {
                                file.delete();
                            }
                        } catch (Exception cleanupEx) {
                            Log.e(TAG, "QR cleanup failed." + cleanupEx.getLocalizedMessage());
                        }
                        // Failure uses the same OK status as success and differs only in the false
                        // payload.
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
                    }
                }
            });
        }else{
            Log.e(TAG, "Invalid QR.");
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
        }
    }
}
