/*
 * Converts a gradient angle in degrees to one of four GradientDrawable orientations by snapping
 * the angle to the nearest multiple of 90.
 */
package meldetec.acuity.cordova.plugins.pdf;

import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Map;

public class GradientHelper {

    public static GradientDrawable.Orientation getOrientationFromAngle(int angle) {
        int roundedAngle = roundToNearest90(angle);
        Map<Integer, GradientDrawable.Orientation> orientationTable = new HashMap<>();
        orientationTable.put(0, GradientDrawable.Orientation.BOTTOM_TOP);
        orientationTable.put(90, GradientDrawable.Orientation.LEFT_RIGHT);
        orientationTable.put(180, GradientDrawable.Orientation.TOP_BOTTOM);
        orientationTable.put(270, GradientDrawable.Orientation.RIGHT_LEFT);
        // Every value roundToNearest90 returns is a key in this table, so the lookup never yields
        // null.
        return orientationTable.get(roundedAngle);
    }

    /**
     * The boundaries resolve like this: 45 and 135 give 90, 225 gives 180, and 315 gives 270. For
     * example, -90 normalizes to 270 and maps to RIGHT_LEFT, while 350 maps to 0.
     */
    private static int roundToNearest90(int angle) {
        // Normalize the angle to be within the range of 0 to 359
        angle = (angle % 360 + 360) % 360;

        // Round to the nearest 90 degrees
        if (angle >= 45 && angle <= 135) {
            return 90;
        } else if (angle > 135 && angle <= 225) {
            return 180;
        } else if (angle > 225 && angle <= 315) {
            return 270;
        } else {
            return 0;
        }
    }
}
