/*
 * Reads the IO executor option from a CameraX IoConfig; the second method passes its executor as
 * the fallback for a missing option and stores nothing.
 */
package unnamed;

import androidx.camera.core.internal.IoConfig;

import java.util.concurrent.Executor;

public abstract class IoConfigExecutors {
    public static Executor getIoExecutor(IoConfig config) {
        return config.retrieveOption(IoConfig.OPTION_IO_EXECUTOR);
    }

    public static Executor setIoExecutor(IoConfig config, Executor executor) {
        return config.retrieveOption(IoConfig.OPTION_IO_EXECUTOR, executor);
    }
}
