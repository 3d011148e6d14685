/*
 * A Predicate holding two predicates that are fixed when it is constructed. Its test passes both
 * of them, plus the tested value, to Predicates.testAnd, while and, or and negate wrap the pair
 * with further Predicates helpers.
 */
package unnamed;

public final class PredicatePair implements androidx.core.util.Predicate {
    
    /**
     * Both fields are final and public, so callers can read the pair but cannot rebind it after
     * construction.
     */
    public final androidx.core.util.Predicate first;
    
    public final androidx.core.util.Predicate second;
    
    /**
     * The two arguments are stored exactly as given, with no null check at this point.
     */
    public PredicatePair(final androidx.core.util.Predicate first, final androidx.core.util.Predicate second) {
        this.first = first;
        this.second = second;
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
    
    @Override public final boolean test(final Object value) {
        // first and second are handed to Predicates.testAnd in that order, together with the
        // tested value.
        return Predicates.testAnd(first, second, value);
    }
}
