package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

/** Creates framework {@link OutputConfiguration} instances. */
public abstract class OutputConfigurationFactory {

    /**
     * Create an OutputConfiguration.
     */
    public static OutputConfiguration createOutputConfiguration(Size size,
            Class<?> klass) {
        // No Surface is attached here; only its size and source class are fixed.
        return new OutputConfiguration(size, klass);
    }
}
