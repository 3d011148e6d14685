// Stand-in for the face SDK (com.qualevik.sdk, not served): bitmap rotation and JPEG encoding.
package com.qualevik.sdk.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapTools {

    /** Rotates by the given degrees; mirror flips horizontally, as a front camera preview shows. */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees % 360);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
