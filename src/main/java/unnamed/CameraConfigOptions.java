/*
 * Static helpers that read options from a CameraConfig. Most reads pass a fixed fallback for an
 * unset option. sessionProcessor passes none, and sessionProcessorOrDefault lets the caller choose
 * the fallback.
 */
package unnamed;

import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.SessionProcessor;
import androidx.camera.core.impl.UseCaseConfigFactory;

/** Reads options stored in a {@link CameraConfig}. */
public abstract class CameraConfigOptions {

    /** Returns the required use case combination rule, or 0 when unset. */
    public static int useCaseCombinationRequiredRule(CameraConfig config) {
        return config.retrieveOption(CameraConfig.OPTION_USE_CASE_COMBINATION_REQUIRED_RULE,
                0);
    }

    /**
     * Falls back to Boolean.FALSE when the option has not been set.
     */
    public static Boolean zslDisabled(CameraConfig config) {
        return config.retrieveOption(CameraConfig.OPTION_ZSL_DISABLED, Boolean.FALSE);
    }

    /**
     * Falls back to the shared empty factory instance when no factory is set.
     */
    public static UseCaseConfigFactory useCaseConfigFactory(CameraConfig config) {
        return config.retrieveOption(CameraConfig.OPTION_USECASE_CONFIG_FACTORY,
                UseCaseConfigFactory.EMPTY_INSTANCE);
    }

    /**
     * Passes no fallback, unlike the overload below; prefer sessionProcessorOrDefault when the
     * option may be absent.
     */
    public static SessionProcessor sessionProcessor(CameraConfig config) {
        return config.retrieveOption(CameraConfig.OPTION_SESSION_PROCESSOR);
    }

    /**
     * The caller's valueIfMissing, which may be null, is returned when no processor is set.
     */
    public static SessionProcessor sessionProcessorOrDefault(
            CameraConfig config, SessionProcessor valueIfMissing) {
        return config.retrieveOption(CameraConfig.OPTION_SESSION_PROCESSOR, valueIfMissing);
    }
}
