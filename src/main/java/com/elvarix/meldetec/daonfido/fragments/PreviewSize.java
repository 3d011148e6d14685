/*
 * Holds a float width and height with their width-to-height ratio, and derives new sizes that take
 * another size's ratio by changing one side only. Fields are final, so every method returns this
 * or a new instance.
 */
package com.elvarix.meldetec.daonfido.fragments;

import android.util.Size;

import androidx.annotation.NonNull;

import java.util.Locale;

public class PreviewSize {
    public final float width;
    public final float height;
    /**
     * Computed once as width / height. A zero height gives an infinite or NaN ratio.
     */
    public final float ratio;

    public PreviewSize(float width, float height) {
        this.width = width;
        this.height = height;
        this.ratio = width / height;
    }

    public PreviewSize(int width, int height) {
        this((float) width, (float) height);
    }

    public static PreviewSize fromAndroidSize(Size size) {
        return new PreviewSize(size.getWidth(), size.getHeight());
    }

    /**
     * Grows one side so the result has into's ratio and covers this size. For example, 400x200
     * (ratio 2.0) against ratio 1.0 becomes 400x400.
     */
    public PreviewSize embedToFill(PreviewSize into) {
        if (this.ratio == into.ratio) {
            return this;
        }
        if (this.ratio > into.ratio) {
            float fitHeight = this.width / into.ratio;
            return new PreviewSize(this.width, fitHeight);
        } else {
            float fitWidth = into.ratio * this.height;
            return new PreviewSize(fitWidth, this.height);
        }
    }

    /**
     * Shrinks one side so the result has the canvas ratio and lies inside this size. For example,
     * 400x200 against ratio 1.0 keeps the height and becomes 200x200.
     */
    public PreviewSize embedToFit(PreviewSize canvas) {
        if (this.ratio == canvas.ratio) {
            return this;
        }
        if (this.ratio > canvas.ratio) {
            float newWidth = canvas.ratio * this.height;
            return new PreviewSize(newWidth, this.height);
        } else {
            float newHeight = this.width / canvas.ratio;
            return new PreviewSize(this.width, newHeight);
        }
    }

    /**
     * Same computation as the overload above, but takes the target ratio directly.
     */
    public PreviewSize embedToFit(float canvasRatio) {
        if (this.ratio == canvasRatio) {
            return this;
        }
        if (this.ratio > canvasRatio) {
            float newWidth = canvasRatio * this.height;
            return new PreviewSize(newWidth, this.height);
        } else {
            float newHeight = this.width / canvasRatio;
            return new PreviewSize(this.width, newHeight);
        }
    }

    @Override
    public boolean equals( Object object) {
        if (object instanceof PreviewSize) {
            PreviewSize other = (PreviewSize)object;
            // Uses exact float equality, so sizes derived through division can differ by rounding.
            return this.width == other.width && this.height == other.height;
        }
        return false;
    }

    public PreviewSize getTransposed() {
        return new PreviewSize(this.height, this.width);
    }

    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.getDefault(), "%.2f x %.2f", this.width, this.height);
    }
}
