/*
 * Feature queries on a CameraX camera; each method answers false whatever camera or focus-metering
 * action it is given.
 */
package unnamed;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.FocusMeteringAction;

public abstract class CameraFeatureSupport {

    public static boolean isAvailable(CameraInfo cameraInfo) {
        return false;
    }

    public static boolean isActionSupported(
            CameraInfo cameraInfo,
            FocusMeteringAction action) {
        return false;
    }

    public static boolean isSupported(CameraInfo cameraInfo) {
        return false;
    }
}
