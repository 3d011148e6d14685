/*
 * Reads typed options out of a CameraX UseCaseConfig, with each helper passing a single option key
 * to retrieveOption. The one-argument form expects the key to be set. Each OrDefault variant
 * passes a fallback that is returned when the config lacks that key. The helpers share no state,
 * so they can be called in any order.
 */
package unnamed;

import android.util.Range;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseConfig;

public abstract class UseCaseConfigOptions {
    /**
     * Example: with no target frame rate set and a range of 15 to 30 passed in, that same range
     * object comes back.
     */
    public static Range targetFrameRateOrDefault(UseCaseConfig option,Range range) {
        return option.retrieveOption(UseCaseConfig.OPTION_TARGET_FRAME_RATE,range);
    }

    /**
     * Throws IllegalArgumentException when the priority is unset, and the stored Integer is
     * unboxed to int on return.
     */
    public static int surfaceOccupancyPriority(UseCaseConfig option) {
        return option.retrieveOption(UseCaseConfig.OPTION_SURFACE_OCCUPANCY_PRIORITY);
    }

    /**
     * This reads the same key as captureConfigUnpackerOrDefault, but with no fallback an unset
     * unpacker is an error, not a default.
     */
    public static CaptureConfig.OptionUnpacker captureConfigUnpacker(UseCaseConfig option) {
        return option.retrieveOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER);
    }

    public static SessionConfig.OptionUnpacker sessionConfigUnpackerOrDefault(UseCaseConfig option,SessionConfig.OptionUnpacker unpacker) {
        return option.retrieveOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER,unpacker);
    }

    public static CaptureConfig defaultCaptureConfig(UseCaseConfig option) {
        return option.retrieveOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG);
    }

    public static CaptureConfig.OptionUnpacker captureConfigUnpackerOrDefault(UseCaseConfig option,CaptureConfig.OptionUnpacker unpacker) {
        return option.retrieveOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER,unpacker);
    }

    public static Range targetFrameRate(UseCaseConfig option) {
        return option.retrieveOption(UseCaseConfig.OPTION_TARGET_FRAME_RATE);
    }

    public static CameraSelector cameraSelector(UseCaseConfig option) {
        return option.retrieveOption(UseCaseConfig.OPTION_CAMERA_SELECTOR);
    }

    public static CaptureConfig defaultCaptureConfigOrDefault(UseCaseConfig option,CaptureConfig captureConfig) {
        return option.retrieveOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG,captureConfig);
    }

    public static SessionConfig defaultSessionConfigOrDefault(UseCaseConfig option,SessionConfig sessionConfig) {
        return option.retrieveOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG,sessionConfig);
    }

    public static CameraSelector cameraSelectorOrDefault(UseCaseConfig option,CameraSelector selector) {
        return option.retrieveOption(UseCaseConfig.OPTION_CAMERA_SELECTOR,selector);
    }

    public static SessionConfig defaultSessionConfig(UseCaseConfig option) {
        return option.retrieveOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG);
    }

    /**
     * The int fallback is boxed for the lookup, and the Integer result is unboxed again on return.
     */
    public static int surfaceOccupancyPriorityOrDefault(UseCaseConfig option,int surfaceOccupancyPriority) {
        return option.retrieveOption(UseCaseConfig.OPTION_SURFACE_OCCUPANCY_PRIORITY,surfaceOccupancyPriority);
    }

    /**
     * This is the no-fallback twin of sessionConfigUnpackerOrDefault, reading the same key from
     * the same UseCaseConfig.
     */
    public static SessionConfig.OptionUnpacker sessionConfigUnpacker(UseCaseConfig captureOption) {
        return captureOption.retrieveOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER);
    }
}
