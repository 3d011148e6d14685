/*
 * Predicate over Android Uri values: test casts its argument to Uri and returns the result of a
 * static IntentSanitizer.Builder method, while and, or and negate build composites through
 * Predicates helpers.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate3 implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return Predicates.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicates.wrapAsNegation(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object object) {
        return IntentSanitizer.Builder.ⵖ㖗ବᔹᆕԣ䃶㖰㐱トቲ㾓ⵧᗣⴤАۀ〨㧾㣨㕢ဠਘ㡐ḗヾຬ㝵Ⱏ㾵የ㞥ஈցቬໟᓲ䅄Ϳ㕩ῄ䃤オ㥺㪈ἓ㸽((Uri) object);
    }
}
