/*
 * Predicate that inverts another predicate. Its test delegates to Predicates.testNot on the
 * wrapped inner predicate, and and, or and negate build composite predicates through the
 * Predicates helpers.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class NegatingPredicate implements Predicate {
   public final Predicate inner;

   public NegatingPredicate(Predicate inner) {
      this.inner = inner;
   }

   @Override
   public Predicate and(Predicate other) {
      return Predicates.and(this, other);
   }

   @Override
   public Predicate negate() {
      // Negating again wraps this object instead of returning inner, so a double negation nests
      // two layers.
      return Predicates.wrapAsNegation(this);
   }

   @Override
   public Predicate or(Predicate other) {
      return Predicates.or(this, other);
   }

   @Override
   public final boolean test(Object value) {
      return Predicates.testNot(this.inner, value);
   }
}
