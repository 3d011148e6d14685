/*
 * Builds a CursorWindow from a name and an explicit window size in bytes.
 */
package unnamed;

import android.database.CursorWindow;

public abstract class CursorWindowFactory {

    public static CursorWindow create(String name, long windowSizeBytes) {
        return new CursorWindow(name, windowSizeBytes);
    }
}
