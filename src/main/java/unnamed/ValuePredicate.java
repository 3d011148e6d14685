/*
 * A Predicate bound to one target object, which is fixed when it is constructed. Its test hands
 * that target and the tested value to Predicates.testTarget, and its and, or and negate methods
 * wrap this instance through Predicates.
 */
package unnamed;

public final class ValuePredicate implements androidx.core.util.Predicate {
    
    public final Object target;
    
    public ValuePredicate(final Object target) {
        this.target = target;
    }
    
    @Override public androidx.core.util.Predicate and(final androidx.core.util.Predicate predicate) {
        return Predicates.and(this, predicate);
    }
    
    @Override public androidx.core.util.Predicate negate() {
        return Predicates.wrapAsNegation(this);
    }
    
    @Override public androidx.core.util.Predicate or(final androidx.core.util.Predicate predicate) {
        return Predicates.or(this, predicate);
    }
    
    /**
     * The stored target is always passed first and the candidate value second.
     */
    @Override public final boolean test(final Object value) {
        return Predicates.testTarget(this.target, value);
    }
}
