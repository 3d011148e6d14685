/*
 * Creates a new PrecomputedText.Params.Builder seeded with the given TextPaint and returns it
 * unbuilt.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextHelper {
  public static PrecomputedText.Params.Builder newPrecomputedTextBuilder(TextPaint paint) {
    return new PrecomputedText.Params.Builder(paint);
  }
}
