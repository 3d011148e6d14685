package unnamed;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.Identifier;

/**
 * Holds only a static method, so callers never need an instance.
 */
public abstract class CameraFilterDefaults {
    // Default identifier for a camera filter that does not supply its own.
    public static Identifier getIdentifier(CameraFilter filter) {
        // The argument is never read, so any filter, null included, returns
        // CameraFilter.DEFAULT_ID.
        return CameraFilter.DEFAULT_ID;
    }
}
