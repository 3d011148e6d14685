/*
 * Static hook whose empty body does nothing when called.
 */
package unnamed;

public abstract class NoOpHooks {
   public static void noOp() {
   }
}
