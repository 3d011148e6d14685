/*
 * Image view that paints a selfie-capture overlay on top of its image. The overlay is an opaque
 * colour field with a transparent window sized to ovalRatio, and a state-specific drawable inside
 * that window. It can also draw a grey outline around a face rectangle if one has been set.
 * setSelfieState picks both the drawable and the fill colour. Each onDraw recomputes the window
 * from the current size and padding and records it in ellipseRect and top, so those values
 * describe the last drawn frame.
 */
package com.elvarix.meldetec.daonfido.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

public class SelfieHudView extends AppCompatImageView {
    private static final String TAG = "SelfieHudView";
    private final Paint paint;
    /**
     * CLEAR mode sets drawn pixels to fully transparent instead of painting a colour. It is used
     * to cut the window out of the fill.
     */
    private final PorterDuffXfermode paintCleaningMode;
    private Drawable faceShapeGood;
    private Drawable faceShapeNeutral;
    private Drawable faceShapeBad;
    /**
     * Created once and mutated in place at each draw, so callers of getEllipseRect see the latest
     * bounds. It is all zeros until the first draw.
     */
    private final Rect ellipseRect;
    private RectF faceLocationRect = null;
    /**
     * Overwritten on every draw with the window's top edge in view pixels.
     */
    public float top = 0;
    private SelfieState selfieState = SelfieState.NEUTRAL;
    /**
     * Width divided by height of the window. The default 0.8 makes it taller than wide.
     */
    private float ovalRatio = 0.8F;
    private int fillingColorNeutral = Color.parseColor("#f5f5f5");
    private int fillingColorGood = Color.parseColor("#f5f5f5");
    private int fillingColorBad = Color.parseColor("#f5f5f5");

    /**
     * Uses a 2dp stroke so the outline's thickness tracks screen density. It is only called when
     * faceLocationRect is non-null.
     */
    private void drawFaceLocationRect(Canvas canvas) {
        this.paint.reset();
        this.paint.setStrokeWidth(dpsToPixels(2));
        this.paint.setColor(Color.argb(0xFF, 0xC0, 0xC0, 0xC0));
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(this.faceLocationRect, this.paint);
    }

    private void drawFaceShape(Canvas canvasIn) {
        int fillingColor;
        Drawable faceShape;
        // The top edge sits 2 pixels above the top padding, so the available area is 2 pixels
        // taller than the padded content area.
        RectF paddedRect = new RectF((float)this.getPaddingLeft(), ((float)this.getPaddingTop()-2), (float)(this.getWidth() - this.getPaddingRight()), (float)(this.getHeight() - this.getPaddingBottom()));
        PreviewSize paddedSize = new PreviewSize(paddedRect.width(), paddedRect.height());
        // Fits the largest box of ovalRatio into that area. For example, a 1000x1000 area with
        // ratio 0.8 gives 800x1000, so widthPadding is 200 and each side is inset by 100.
        PreviewSize shapeSize = paddedSize.embedToFit(this.ovalRatio);
        float widthPadding = paddedSize.width - shapeSize.width;
        float heightPadding = paddedSize.height - shapeSize.height;
        float shapeLeft = paddedRect.left + widthPadding / 2.0f;
        float shapeRight = paddedRect.right - widthPadding / 2.0f;
        this.top = paddedRect.top + heightPadding / 2.0f;
        float shapeBottom = paddedRect.bottom - heightPadding / 2.0f;
        RectF shapeRectF = new RectF(shapeLeft, this.top, shapeRight, shapeBottom);
        // Any state other than GOOD or BAD falls back to the neutral drawable and colour.
        switch (selfieState) {
            case GOOD: {
                faceShape = faceShapeGood;
                fillingColor = this.fillingColorGood;
                break;
            }
            case BAD: {
                faceShape = faceShapeBad;
                fillingColor = this.fillingColorBad;
                break;
            }
            case NEUTRAL:
            default:
                faceShape = faceShapeNeutral;
                fillingColor = this.fillingColorNeutral;
        }

        // Fill the whole view, then clear the oval area so the camera preview shows through
        this.paint.reset();
        this.paint.setColor( fillingColor );
        this.paint.setStyle(Paint.Style.FILL);
        // drawPaint covers the entire canvas clip, not just the padded area.
        canvasIn.drawPaint(this.paint);
        this.paint.setColor( Color.BLACK );
        this.paint.setXfermode(this.paintCleaningMode);
        // Paints the window's bounding rectangle with CLEAR. The colour is ignored, and the area
        // becomes transparent so content behind the view shows through.
        canvasIn.drawRect(shapeRectF, this.paint);
        // Drawable bounds are rounded to the nearest pixel. ellipseRect below truncates instead,
        // so the two can differ by one pixel.
        Rect shapeRect = new Rect( Math.round(shapeLeft), Math.round(this.top), Math.round(shapeRight), Math.round(shapeBottom) );
        faceShape.setBounds(shapeRect);
        faceShape.draw(canvasIn);
        this.ellipseRect.left = (int)shapeLeft;
        this.ellipseRect.top = (int)this.top;
        this.ellipseRect.right = (int)shapeRight;
        this.ellipseRect.bottom = (int)shapeBottom;
    }

    private void initVectorImages( Context context, @Nullable AttributeSet attrs, @Nullable Integer defStyleAttr ) {
        // A hardware layer gives the view its own offscreen buffer. CLEAR in drawFaceShape then
        // clears pixels in that buffer rather than the window content beneath it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Drawable newFaceShapeNeutral = null;
        Drawable newFaceShapeGood = null;
        Drawable newFaceShapeBad = null;
        try {
            // Resources are looked up by name at runtime. An unknown name yields id 0, and
            // getDrawable then throws Resources.NotFoundException.
            newFaceShapeNeutral = AppCompatResources.getDrawable(this.getContext(), this.getResources().getIdentifier("selfie_hud_oval_gray", "drawable", this.getContext().getPackageName()));
            newFaceShapeGood = AppCompatResources.getDrawable(this.getContext(), this.getResources().getIdentifier("selfie_hud_oval_green", "drawable", this.getContext().getPackageName()));
            newFaceShapeBad = AppCompatResources.getDrawable(this.getContext(), this.getResources().getIdentifier("selfie_hud_oval_red", "drawable", this.getContext().getPackageName()));
        }
        catch (Exception exception) {
            // Drawables that loaded before the failure are kept; only the missing ones are
            // replaced by an empty VectorDrawable, so drawFaceShape always has a drawable to draw.
            if (newFaceShapeNeutral == null) {
                newFaceShapeNeutral = new VectorDrawable();
            }
            if (newFaceShapeGood == null) {
                newFaceShapeGood = new VectorDrawable();
            }
            if (newFaceShapeBad == null) {
                newFaceShapeBad = new VectorDrawable();
            }
            Log.e( TAG, exception.getLocalizedMessage(), exception );
        }
        finally {
            // Runs on both paths, so the three fields are set exactly once here.
            this.faceShapeNeutral = newFaceShapeNeutral;
            this.faceShapeGood = newFaceShapeGood;
            this.faceShapeBad = newFaceShapeBad;
        }
    }

    private float dpsToPixels( float dpIn ) {
        // Scales by horizontal physical dpi over the 160 baseline. For example, at an xdpi of 320,
        // 2dp becomes 4 pixels.
        return dpIn * this.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    protected void onDraw(Canvas canvasIn ) {
        // The image content is drawn first, then the overlay on top of it.
        super.onDraw(canvasIn);
        this.drawFaceShape(canvasIn);
        if (this.faceLocationRect != null) {
            this.drawFaceLocationRect(canvasIn);
        }
    }

    /**
     * The neutral colour takes effect at the next draw. Good and bad redraw only if they match the
     * current state.
     */
    public void setAllFillingColors( int color ) {
        this.setFillingColorNeutral(color);
        this.setFillingColorGood(color);
        this.setFillingColorBad(color);
    }

    public void setFillingColorBad(int fillingColorBad) {
        if (this.fillingColorBad != fillingColorBad) {
            this.fillingColorBad = fillingColorBad;
            // A redraw is requested only when the changed colour is the one currently shown.
            if (this.selfieState == SelfieState.BAD) {
                this.invalidate();
            }
        }
    }

    public void setFillingColorGood(int fillingColorGood) {
        if (this.fillingColorGood != fillingColorGood) {
            this.fillingColorGood = fillingColorGood;
            if (this.selfieState == SelfieState.GOOD) {
                this.invalidate();
            }
        }
    }

    public void setOvalRatio(float ovalRatio) {
        if (this.ovalRatio != ovalRatio) {
            this.ovalRatio = ovalRatio;
            this.invalidate();
        }
    }

    public void setSelfieState(SelfieState selfieState) {
        if (this.selfieState != selfieState) {
            this.selfieState = selfieState;
            this.invalidate();
        }
    }

    /**
     * All three constructors build the same paint, transfer mode and bounds before loading the
     * drawables, which must exist before the first draw.
     */
    public SelfieHudView( Context context) {
        super(context);
        this.paint = new Paint();
        this.paintCleaningMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.ellipseRect = new Rect();
        this.initVectorImages(context, null, null );
    }

    public SelfieHudView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.paint = new Paint();
        this.paintCleaningMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.ellipseRect = new Rect();
        this.initVectorImages(context, attrs, null );
    }

    public SelfieHudView( Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.paint = new Paint();
        this.paintCleaningMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.ellipseRect = new Rect();
        this.initVectorImages(context, attributeSet, i);
    }

    public Rect getEllipseRect() {
        return this.ellipseRect;
    }

    public RectF getFaceLocationRect() {
        return this.faceLocationRect;
    }

    public int getFillingColorBad() {
        return this.fillingColorBad;
    }

    public int getFillingColorGood() {
        return this.fillingColorGood;
    }

    public int getFillingColorNeutral() {
        return this.fillingColorNeutral;
    }

    public float getOvalRatio() {
        return this.ovalRatio;
    }

    public SelfieState getSelfieState() {
        return this.selfieState;
    }

    /**
     * Stores the caller's rectangle without requesting a redraw. It appears at the next draw, and
     * passing null hides the outline.
     */
    public void setFaceLocationRect(RectF faceLocationRect) {
        this.faceLocationRect = faceLocationRect;
    }

    /**
     * Unlike the other colour setters, this one does not invalidate.
     */
    public void setFillingColorNeutral(int fillingColorNeutral) {
        this.fillingColorNeutral = fillingColorNeutral;
    }

    public enum SelfieState {
        NEUTRAL,
        GOOD,
        BAD
    }

}
