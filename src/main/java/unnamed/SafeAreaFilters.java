/*
 * Reads from a JsonMap whether a layout ignores the safe area, delegating to
 * SafeAreaAware.Companion.
 */
package unnamed;

import com.urbanairship.android.layout.model.SafeAreaAware;
import com.urbanairship.json.JsonMap;

public abstract class SafeAreaFilters {
   static {
      // Touching the Companion here loads SafeAreaAware when this class initializes.
      SafeAreaAware.Companion companion = SafeAreaAware.Companion;
   }

   public static boolean ignoresSafeArea(JsonMap map) {
      return SafeAreaAware.Companion.ignoreSafeAreaFromJson(map);
   }
}
