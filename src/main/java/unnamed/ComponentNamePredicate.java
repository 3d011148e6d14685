/*
 * A Predicate bound to a component-name string. It tests a ComponentName by passing the string and
 * the name to an IntentSanitizer.Builder helper. The and, negate and or methods pass this instance
 * to Predicates.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {
    public final String componentName;

    public ComponentNamePredicate(String componentName) {
        this.componentName = componentName;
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
    public final boolean test(Object name) {
        // An argument that is not a ComponentName fails the cast with ClassCastException.
        return IntentSanitizer.Builder.ᣬダኞ㲍ᕜ㘉ኃߞ㠓ݹⶫ〡㟂ἓ㲝ⳓ䂸ൎ㱸㝅㙚㠊㲠ᵕ䆱ṹᲛᅝ㫘㣞ḣ䃊ᘧⳚᮟỼ㣂ᇖ㵍㺈䅟㾪㷸㫸ࢹʬゐṃຐ㐄ᒤ㵉Ӂᔨ㳀㯊Ꮆᱎˮ㑵Ꮦ㸝ᎥᒐⰙᙙ㽎ᜡᣫࣃѬᲡᣘ(componentName, (ComponentName) name);
    }
}
