/*
 * Declares an around-advice entry point that always throws UnsupportedOperationException when
 * called.
 */
package unnamed;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public abstract class AspectAdvice {
   public static void around(ProceedingJoinPoint point, AroundClosure closure) {
      throw new UnsupportedOperationException();
   }
}
