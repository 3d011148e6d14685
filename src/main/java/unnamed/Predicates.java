/*
 * Static building blocks for androidx Predicate composition. and, or, wrapAsNegation and equalTo
 * create wrapper predicate objects, not delegates to the predicate's own negate, and testAnd,
 * testOr and testNot hold the evaluation logic those wrappers call from their test methods.
 */
package unnamed;

import androidx.core.util.Predicate;

import java.util.Objects;

public abstract class Predicates {
   public static Predicate or(Predicate first, Predicate second) {
      // Only second is null-checked here; first is stored as given.
      Objects.requireNonNull(second);
      return new OrPredicate(first, second);
   }

   public static Predicate not(Predicate predicate) {
      Objects.requireNonNull(predicate);
      return predicate.negate();
   }

   public static boolean testNot(Predicate predicate, Object value) {
      return !predicate.test(value);
   }

   public static boolean testAnd(Predicate first, Predicate second, Object value) {
      boolean result;
      // Short-circuits, so second is not evaluated when first returns false.
      if (first.test(value) && second.test(value)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static Predicate and(Predicate first, Predicate second) {
      Objects.requireNonNull(second);
      return new PredicatePair(first, second);
   }

   public static boolean testOr(Predicate first, Predicate second, Object value) {
      boolean result;
      // second is only consulted when first returns false.
      if (first.test(value) || second.test(value)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isNull(Object value) {
      return Objects.isNull(value);
   }

   public static Predicate wrapAsNegation(Predicate predicate) {
      return new NegatingPredicate(predicate);
   }

   public static Predicate equalTo(Object target) {
      // A null target selects ChainedPredicate instead of ValuePredicate, so null is matched by a
      // separate predicate type.
      return target == null ? new ChainedPredicate() : new ValuePredicate(target);
   }

   public static boolean areEqual(Object first, Object second) {
      // Throws NullPointerException when first is null, because equals is called on it.
      return first.equals(second);
   }
}
