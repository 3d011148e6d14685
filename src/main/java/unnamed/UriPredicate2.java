/*
 * Predicate over Uri values. Its test hands the value to a static IntentSanitizer.Builder check,
 * and and, or and negate compose through Predicates.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate2 implements Predicate {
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
      // Any value that is not a Uri makes the cast throw ClassCastException; otherwise the result
      // is the check's boolean.
      return IntentSanitizer.Builder.㼬ㅹ㖬㥏㓎㹸ᬍ㫡㯈㤼ⴘズ㑄㞅Ꮎᾕ㧄㣋㐶㷿ᱱẁᗁ㠱բ㟮ਣ㤕ଧᆌ㷠䈀㒮ᕡ㢼ℕฒۉㆽኝⵦᦡ㲈㘈㾸㩬㜗ⴎ㭸ᵁ㒦㭁ぜణᏚ㑳ᑬጃЬᅺᚿ㺳ᦐ㿅ᕳ㥊Ἑ((Uri)value);
   }
}
