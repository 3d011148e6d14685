/*
 * Creates and returns a new Android ResourcesLoader on each call.
 */
package unnamed;

import android.content.res.loader.ResourcesLoader;

public abstract class ResourcesLoaders {
   public static ResourcesLoader newLoader() {
      return new ResourcesLoader();
   }
}
