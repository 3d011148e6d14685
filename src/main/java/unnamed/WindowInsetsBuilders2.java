package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders2 {
   /**
    * Starts a new builder seeded with the given insets' values.
    */
   public static WindowInsets.Builder fromInsets(WindowInsets insets) {
      return new WindowInsets.Builder(insets);
   }
}
