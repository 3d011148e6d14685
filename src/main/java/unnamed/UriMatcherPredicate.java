/*
 * Adapts a UriMatcher into an androidx Predicate over Uri values. test hands the stored matcher
 * and the cast Uri to a static UriMatcherCompat method, while and, or and negate compose through
 * Predicates helpers.
 */
package unnamed;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

/**
 * {@link Predicate} that tests a {@link Uri} against a {@link UriMatcher}.
 */
public final class UriMatcherPredicate implements Predicate {
    /**
     * Set once in the constructor and then read by every test call.
     */
    public final UriMatcher matcher;

    public UriMatcherPredicate(UriMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public Predicate and(Predicate other) {
        return Predicates.and(this,other);
    }

    @Override
    public Predicate negate() {
        return Predicates.wrapAsNegation(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return Predicates.or(this,other);
    }

    /**
     * An argument that is not a Uri fails the cast with ClassCastException.
     */
    @Override
    public final boolean test(Object o) {
        return UriMatcherCompat.ᤞᶌᇺコ㟲Ὡเ㑺ᰠЎ㻷ᅙ㞅䀺㾈ۦ㸚ᄨ㿯ეᄳ䇺㫠㵻㶋ᘋ䆹ђᑱӶ㘚Ι㠄ᜡ䀒ݘ㿦㴆( matcher,(Uri) o);
    }
}
