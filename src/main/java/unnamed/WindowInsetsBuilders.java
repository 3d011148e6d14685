/*
 * Creates WindowInsets.Builder instances, either empty or seeded with the values of an existing
 * WindowInsets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {
    public static WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder fromInsets(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
