/*
 * An androidx Predicate whose test hands each value to a static helper on IntentSanitizer.Builder;
 * and, or and negate wrap this instance through Predicates helpers rather than combining inline.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class PredicateAdapter implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return Predicates.and(this,
                predicate);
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
    public final boolean test(Object value) {
        return IntentSanitizer.Builder.Ấઙڍụᜌ㱡㟙ઢゎᔡᤜᅕ㻻㠓㑲ཏ䈾ⅉᯖᚤ㝬ᱲࢯ䀋ᒚᑌ㯢অ㻽ངᏠ㢜㺐ងᦄ䀻ᡐ㛜ቝᘈλᣴ㫿Ვཊみ㾄Რ㠖ঞЀ䅫ຝຄỘឤߺ㨤㫡ᓛإ䉠㕬ᎍ㯽㘊㸸㿵㔻ḡᒚᱭ㑣ᝋ㱔(value);
    }
}
