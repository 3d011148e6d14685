package meldetec.acuity.cordova.plugins.scanner.google.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view above the camera preview that the graphics of detected items belong to.
 *
 * @param <T> the kind of graphic shown on it
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View
{
    public GraphicOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * What is shown for one detected item, on the overlay it belongs to.
     */
    public abstract static class Graphic
    {
        protected final GraphicOverlay<?> overlay;

        public Graphic(GraphicOverlay<?> overlay)
        {
            this.overlay = overlay;
        }
    }
}
