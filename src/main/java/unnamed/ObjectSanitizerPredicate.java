/*
 * A Predicate whose test passes the raw object to a static check on IntentSanitizer.Builder and
 * returns its answer. Its and, or and negate methods combine predicates through the Predicates
 * helpers, with this predicate first.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;

public final class ObjectSanitizerPredicate implements androidx.core.util.Predicate {
    
    @Override public androidx.core.util.Predicate and(androidx.core.util.Predicate predicate) {
        return Predicates.and(this, predicate);
    }
    
    @Override public androidx.core.util.Predicate negate() {
        return Predicates.wrapAsNegation(this);
    }
    
    @Override public androidx.core.util.Predicate or(androidx.core.util.Predicate predicate) {
        return Predicates.or(this, predicate);
    }
    
    @Override public final boolean test(Object object) {
        return IntentSanitizer.Builder.㰴䂘ᛸホἯⅇ㤀㑼ウ㘴ᄨⵌ㦻ᠲˌஏ㡶ⰷᦦᰖᗷያⵓฑẪれ䁀㗋₹ด㱧㠭㤌䈍ᄁ㑮ևᅟᬲ㬓䇳ᚐㅤಖჩⶠධᴓᥨⶂᙻḩՀᣟ䁪㗥ͱᔔʰვმῼል㳌ᒶ㲚ㆢṴ㺭ἇᩃड़ㇾᏟ㻲ㅇᢶ㰹ὁᣞษሕҬⲖ䃺Ṅថ(object);
    }
}
