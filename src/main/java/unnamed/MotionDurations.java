/*
 * Maps two motion-scene attribute names to integer codes, and those codes to small indexes;
 * unknown input gives -1 at each step.
 */
package unnamed;

import androidx.constraintlayout.core.motion.utils.TypedValues;

public abstract class MotionDurations {
    public static int nameToCode(String string) {
        int n = -1;
        switch (string) {
            default: {
                break;
            }
            case "layoutDuringTransition": {
                n = 0;
                break;
            }
            case "defaultDuration": {
                n = 1;
            }
        }
        // For example, "layoutDuringTransition" sets n to 0, hits the empty case 0 and falls out
        // to return 601, while "defaultDuration" returns 600.
        switch (n) {
            default: {
                return -1;
            }
            case 1: {
                return 600;
            }
            case 0:
        }
        return 601;
    }

    public static int codeToIndex(int n) {
        switch (n) {
            default: {
                return -1;
            }
            case 601: {
                return 1;
            }
            // Code 600 falls out of the switch to return 2, while 601 gives 1.
            case 600:
        }
        return 2;
    }

    static {
        String name = TypedValues.MotionScene.NAME;
    }
}
