package unnamed;

import android.view.ContentInfo;

/**
 * Helper for accessing features in {@link ContentInfo}.
 */
public abstract class ContentInfoHelper {
    /**
     * Returns a new builder that starts from the fields of info, so callers can change some fields
     * and keep the rest.
     */
    public static ContentInfo.Builder createBuilder(ContentInfo info) {
        return new ContentInfo.Builder(info);
    }
}
