/*
 * Decodes preview frames with HMS Scan Kit one at a time. Each frame is requested with a one-shot
 * callback and posted to this main-thread handler. There it becomes a grayscale bitmap and is
 * decoded, and only a failed decode asks for the next frame. The camera must already be open in
 * the shared CameraOperation when this handler is built, or nothing starts; quit ends the loop.
 */
package meldetec.acuity.cordova.plugins.scanner.huawei.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import meldetec.acuity.cordova.plugins.scanner.huawei.MeldetecActivity;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Runs the camera preview and decodes its frames one at a time; the first value found is handed
 * back as the activity's result under MeldetecActivity.SCAN_RESULT.
 */
@SuppressWarnings("deprecation")
public class MeldetecHandler extends Handler {

    private final Activity activity;
    private final CameraOperation cameraOperation;
    private final HmsScanAnalyzerOptions options;
    /**
     * Cleared by quit and checked before each frame request and each decode, so a frame that
     * arrives after quit is ignored.
     */
    private volatile boolean running = true;

    public MeldetecHandler(Activity activity, CameraOperation cameraOperation, int mode, int scanTypeVar1, int[] scanTypes) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraOperation = cameraOperation;
        this.options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(scanTypeVar1, scanTypes).create();
        Camera camera = cameraOperation.getCamera();
        if (camera != null) {
            camera.startPreview();
            requestFrame();
        }
    }

    private void requestFrame() {
        Camera camera = cameraOperation.getCamera();
        if (!running || camera == null) {
            return;
        }
        // A one-shot callback delivers a single frame, so at most one frame is waiting or being
        // decoded at any time.
        camera.setOneShotPreviewCallback((data, cam) -> post(() -> decode(data, cam)));
    }

    private void decode(byte[] data, Camera camera) {
        if (!running) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame (NV21) starts with one brightness byte per pixel: enough to read a code.
        int[] pixels = new int[size.width * size.height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff turns the signed byte into a value from 0 to 255; a brightness of
            // 128 becomes the gray pixel 0xff808080.
            int y = data[i] & 0xff;
            pixels[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
        HmsScan[] scans = ScanUtil.decodeWithBitmap(activity, bitmap, options);
        // An empty or missing value counts as no result, and the loop continues with the next
        // frame.
        if (scans != null && scans.length > 0 && scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue())) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(MeldetecActivity.SCAN_RESULT, scans[0].getOriginalValue()));
            activity.finish();
        } else {
            requestFrame();
        }
    }

    public void quit() {
        running = false;
        removeCallbacksAndMessages(null);
        Camera camera = cameraOperation.getCamera();
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
