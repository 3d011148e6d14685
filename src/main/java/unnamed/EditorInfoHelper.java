package unnamed;

import android.view.inputmethod.EditorInfo;

/**
 * Helper for accessing features in {@link EditorInfo}.
 */
public abstract class EditorInfoHelper {
    /**
     * Stores the array itself, not a copy, so later changes to it show through the info.
     */
    public static void setContentMimeTypes(EditorInfo info, String[] contentMimeTypes) {
        info.contentMimeTypes = contentMimeTypes;
    }
}
