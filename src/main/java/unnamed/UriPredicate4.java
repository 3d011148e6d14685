/*
 * Predicate on Uri values that checks each value against the stored text through an
 * IntentSanitizer.Builder helper. The and, or and negate methods combine it through Predicates.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate4 implements Predicate {
   public final String text;

   public UriPredicate4(String text) {
      this.text = text;
   }

   @Override
   public Predicate and(Predicate other) {
      return Predicates.and(this, other);
   }

   @Override
   public Predicate negate() {
      return Predicates.wrapAsNegation(this);
   }

   @Override
   public Predicate or(Predicate other) {
      return Predicates.or(this, other);
   }

   @Override
   public final boolean test(Object value) {
      // A non-Uri value throws ClassCastException at the cast.
      return IntentSanitizer.Builder.㚊ඍⴘے(this.text, (Uri)value);
   }
}
