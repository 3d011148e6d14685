/*
 * A Predicate whose test hands the value to Predicates.testValue. Its and, or and negate methods
 * build combined predicates through the Predicates helpers, with this instance as the first
 * operand.
 */
package unnamed;

public final class ChainedPredicate implements androidx.core.util.Predicate {
    
    @Override public androidx.core.util.Predicate and(final androidx.core.util.Predicate predicate) {
        return Predicates.and(this, predicate);
    }
    
    @Override public androidx.core.util.Predicate negate() {
        return Predicates.wrapAsNegation(this);
    }
    
    @Override public androidx.core.util.Predicate or(final androidx.core.util.Predicate predicate) {
        return Predicates.or(this, predicate);
    }
    
    @Override public final boolean test(final Object value) {
        return Predicates.testValue(value);
    }
}
