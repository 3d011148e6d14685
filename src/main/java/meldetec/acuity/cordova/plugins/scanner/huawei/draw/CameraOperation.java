/*
 * Owns at most one open camera, which the scanner screens and the decode handler share. Every
 * method is synchronized on the instance, so opening, closing and flash changes from different
 * threads do not interleave. open does nothing while a camera is held, and close returns to the
 * unopened state so that open can run again.
 */
package meldetec.acuity.cordova.plugins.scanner.huawei.draw;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera on the preview surface and switches its torch.
 */
@SuppressWarnings("deprecation")
public class CameraOperation {

    private Camera camera;

    public synchronized void open(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("Unable to open the camera", e);
        }
        // Camera.open() returns null when the device has no back-facing camera.
        if (camera == null) {
            throw new IOException("No back camera");
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized String getFlashMode() {
        String mode = camera == null ? null : camera.getParameters().getFlashMode();
        return mode == null ? Camera.Parameters.FLASH_MODE_OFF : mode;
    }

    public synchronized void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
