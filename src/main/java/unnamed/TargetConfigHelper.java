/*
 * Reads the target name and target class options from a CameraX TargetConfig. Each option has two
 * overloads: one with no fallback, and one that passes a default to retrieveOption for use when
 * the option is missing.
 */
package unnamed;

import androidx.camera.core.internal.TargetConfig;

public abstract class TargetConfigHelper {
   public static String getTargetName(TargetConfig config) {
      return config.retrieveOption(TargetConfig.OPTION_TARGET_NAME);
   }

   public static String getTargetName(TargetConfig config, String defaultName) {
      return config.retrieveOption(TargetConfig.OPTION_TARGET_NAME, defaultName);
   }

   /**
    * Returns a raw Class, so callers must cast to a specific type.
    */
   public static Class getTargetClass(TargetConfig config) {
      return config.retrieveOption(TargetConfig.OPTION_TARGET_CLASS);
   }

   public static Class getTargetClass(TargetConfig config, Class defaultClass) {
      return config.retrieveOption(TargetConfig.OPTION_TARGET_CLASS, defaultClass);
   }
}
