/*
 * Static helpers for CameraX capture results: one gets a platform CaptureResult from an empty
 * capture result, the other moves flash state.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;

import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.utils.ExifData;

public abstract class CaptureResultHelper {

    public static CaptureResult emptyCaptureResult(final CameraCaptureResult cameraCaptureResult) {
        return CameraCaptureResult.EmptyCameraCaptureResult.create().getCaptureResult();
    }

    /**
     * Copies the result's flash state into the Exif builder, which the caller still owns and
     * builds.
     */
    public static void copyFlashState(final CameraCaptureResult cameraCaptureResult, final ExifData.Builder builder) {
        builder.setFlashState(cameraCaptureResult.getFlashState());
    }
}
