/*
 * A Predicate that holds a target class and an inner predicate. Its test method passes both, plus
 * the tested value, to an IntentSanitizer.Builder helper. The combinators pass this instance to
 * Predicates.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class InstancePredicate implements Predicate {
    public final Class targetClass;

    public final Predicate predicate;

    public InstancePredicate(Class targetClass, Predicate predicate) {
        this.targetClass = targetClass;
        this.predicate = predicate;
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
        // Unlike the other predicates here, the value is passed uncast, so no ClassCastException
        // can arise at this call.
        return IntentSanitizer.Builder.ᦕㅴ䀋㭌ܘআዛಣ㽚ⰫႺߢᾸᖠᦷᡏ㚪㨠㤇Ⴑሧ㶢ညทಅጶ㯹㱞䇐㸛ᤀ㗅ੲᜮᏴᘃᔞٮႠ㔟ᯉ㚇ᚴ㫽г䇨থ(targetClass, predicate, value);
    }
}
