/*
 * Builds a new identity Matrix; the ImageInfo argument is never read.
 */
package unnamed;

import android.graphics.Matrix;

import androidx.camera.core.ImageInfo;

public abstract class ImageInfoMatrices {
   public static Matrix createMatrix(ImageInfo info) {
      return new Matrix();
   }
}
