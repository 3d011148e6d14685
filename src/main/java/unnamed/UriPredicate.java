/*
 * A Predicate bound to a URI string. It tests a Uri by passing the string and the Uri to an
 * IntentSanitizer.Builder helper. The and, negate and or methods pass this instance to Predicates.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate implements Predicate {
    public final String uriString;

    public UriPredicate(String uriString) {
        this.uriString = uriString;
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
    public final boolean test(Object securedUri) {
        // An argument that is not a Uri fails the cast with ClassCastException. A null argument
        // casts without error and reaches the helper as null.
        return IntentSanitizer.Builder.ਣᇉᅎʁ㨀䈩㣞Ꮇᇗ䅲ᙎ䁤ᤒᗧẇᚽᾲᑨⴇⵊ㞙ᜉ㬢㐵㵰ⷖᏗⷑよҒ䃓ญ㧩㱓㻦ミፏ㶜㰉ᙒᅡ㒐㘯ฬ㲰㷇㷺㮙ਝ㻧㷦ଆϥ㝄ᓁ㔴㹺ᶽௐバᴒᡱḋᓯᘒᵣᡍᮌオᾙⰛ䃒〩㵭㓀㟌ᶬ䃚(uriString, (Uri) securedUri);
    }
}
