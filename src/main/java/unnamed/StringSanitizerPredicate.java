/*
 * A Predicate that casts each tested value to String and passes it to a static check on
 * IntentSanitizer.Builder. Its and, or and negate methods combine predicates through the
 * Predicates helpers.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;

public final class StringSanitizerPredicate implements androidx.core.util.Predicate {
    
    @Override public androidx.core.util.Predicate and(androidx.core.util.Predicate predicate) {
        return Predicates.and(this, predicate);
    }
    
    @Override public androidx.core.util.Predicate negate() {
        return Predicates.wrapAsNegation(this);
    }
    
    @Override public androidx.core.util.Predicate or(androidx.core.util.Predicate predicate) {
        return Predicates.or(this, predicate);
    }
    
    /**
     * A non-String value makes the cast throw ClassCastException, while null passes through the
     * cast unchanged.
     */
    @Override public final boolean test(final Object value) {
        return IntentSanitizer.Builder.ᘄᵨາዙᲤ㗁㶹ᇬⰱర㕶ⴵ䆙㛆ᆉ䃐㪘ℚ㢜ფゝ㠆ᗸ㝽ᵱ㩕ᆥℍᣖ㺮ჭ₡Ջᶙ㠴ᗽᘗ㭧㰆㰻ࢬⴼᆙ₼ᒰᾈ㖣ᑵ䂝ᕬᒄ㜮ᾩᕴㄶᏦ㻮㝖ⴋນᦡනᄄ㘠ῄᚋỄᠠᚭஆᘼႪ㗡Ԇ㨧㝦Џ㠛ൕˤ㺭㰝((String)value);
    }
}
