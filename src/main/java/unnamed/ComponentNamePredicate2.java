/*
 * Predicate over Android ComponentName values: test casts its argument and returns the result of a
 * static IntentSanitizer.Builder method, while and, or and negate build composites through
 * Predicates helpers.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate2 implements Predicate {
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
        return IntentSanitizer.Builder.ᕠ䅲ḛᘂယ㩒ᡎ㧷䁴ᵿ䈛ᔋἢ㘦ᦣᦤⰙ㒢㘜ᓜၺᢀ䈜㴰ᄖ㰼ᗅᖬᓛਫ਼㳴ᕕᄁᾤㅃܝ㦃ᙙᕑ((ComponentName) object);
    }
}
