/*
 * Takes a Module and does nothing with it before returning.
 */
package unnamed;

import com.qualevik.sdk.face.module.Module;

public abstract class ModuleHelpers {
    public static void consumeModule(Module m) {}
}
