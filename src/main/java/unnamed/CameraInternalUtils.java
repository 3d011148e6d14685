/*
 * Static helpers over a CameraX internal camera: expose its internal info and control, wrap it in
 * a one-element ordered set, supply an empty config.
 */
package unnamed;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.CameraConfigs;
import androidx.camera.core.impl.CameraInternal;

import java.util.Collections;
import java.util.LinkedHashSet;

public abstract class CameraInternalUtils {

    public static CameraInfo getCameraInfo(CameraInternal cameraInternal) {
        return cameraInternal.getCameraInfoInternal();
    }

    public static CameraControl getCameraControl(CameraInternal cameraInternal) {
        return cameraInternal.getCameraControlInternal();
    }

    public static void setEnabled(CameraInternal cameraInternal, boolean enabled) {}

    /**
     * LinkedHashSet keeps insertion order; here it holds only the given camera.
     */
    public static LinkedHashSet<CameraInternal> toLinkedSet(CameraInternal cameraInternal) {
        return new LinkedHashSet<>(Collections.singleton(cameraInternal));
    }

    public static void bindConfig(
            CameraInternal cameraInternal,
            CameraConfig cameraConfig) {}

    /**
     * The camera argument is not read; the result comes from CameraConfigs.emptyConfig for any
     * camera.
     */
    public static CameraConfig emptyCameraConfig(CameraInternal cameraInternal) {
        return CameraConfigs.emptyConfig();
    }
}
