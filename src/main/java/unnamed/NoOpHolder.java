/*
 * Offers a static noOp method that does nothing when called.
 */
package unnamed;

public abstract class NoOpHolder {

    public static void noOp() {

    }
}
