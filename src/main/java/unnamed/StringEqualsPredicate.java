/*
 * Predicate that is true when the tested value, cast to String, equals the stored text. The and,
 * or and negate methods combine it through Predicates.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class StringEqualsPredicate implements Predicate {
   public final String expected;

   public StringEqualsPredicate(String expected) {
      this.expected = expected;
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
      // A null value gives false, and a non-String value throws ClassCastException.
      return this.expected.equals((String)value);
   }
}
