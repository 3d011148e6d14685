/*
 * Adapts a ClipData check from IntentSanitizer.Builder into an androidx Predicate. test casts its
 * argument to ClipData and hands it to a static Builder method, while and, or and negate compose
 * through Predicates helpers.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * {@link Predicate} that tests a {@link ClipData} through {@link IntentSanitizer.Builder}.
 */
public final class ClipDataPredicate implements Predicate {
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
     * An argument that is not a ClipData fails the cast with ClassCastException before the Builder
     * method runs.
     */
    @Override
    public final boolean test(Object o) {
        return IntentSanitizer.Builder.ݍᚤ㶃㳾㴩ʻ䈤ຠᡄ㹆㮭㒑ޡʙӟ䀗㮐ᛰἽڋܦ㒠ᘵー㦛ၥম㥞㾘㗇₷Ўᴴዂʋᕫხ㡃ℕᣀ㴜䉠ҚṶᄸ㟅㞰䇮㒔Ӧጆㅎ㙲㻗こ㞆ۏຏⲷᛶ㽙㲃ౙၾ䉡ᔩㆪᗸ䁛ნ( (ClipData) o);
    }
}
