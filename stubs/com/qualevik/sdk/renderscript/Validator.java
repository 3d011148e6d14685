// Stand-in for the face SDK's renderscript toolkit (not served): argument checks of the toolkit operations.
package com.qualevik.sdk.renderscript;

import android.graphics.Bitmap;

public class Validator {

    public static void validate(String function, Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("RenderScript " + function + ": only ARGB_8888 bitmaps are supported.");
        }
    }

    public static void validate(String function, int sizeX, int sizeY, Restriction restriction) {
        if (restriction != null && (restriction.startX < 0 || restriction.startY < 0
                || restriction.endX > sizeX || restriction.endY > sizeY
                || restriction.startX >= restriction.endX || restriction.startY >= restriction.endY)) {
            throw new IllegalArgumentException("RenderScript " + function + ": restriction outside " + sizeX + "x" + sizeY + ".");
        }
    }

    public static Bitmap createOutputBitmap(Bitmap input) {
        return Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
    }
}
