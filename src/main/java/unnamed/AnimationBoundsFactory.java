/*
 * Wraps the platform WindowInsetsAnimation.Bounds constructor in a static factory that takes the
 * lower and upper insets in that order.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public abstract class AnimationBoundsFactory {
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound,
                                                            Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
}
