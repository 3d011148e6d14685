/*
 * Holds a static method that takes no arguments and does nothing.
 */
package unnamed;

public abstract class NoOps {
    public static void noOp() {
    }
}
