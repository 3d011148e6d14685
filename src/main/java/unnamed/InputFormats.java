/*
 * Reads the input format option from an ImageInputConfig and unboxes the stored Integer to an int.
 */
package unnamed;

import androidx.camera.core.impl.ImageInputConfig;

public abstract class InputFormats {
   public static int getInputFormat(ImageInputConfig config) {
      return config.retrieveOption(ImageInputConfig.OPTION_INPUT_FORMAT).intValue();
   }
}
