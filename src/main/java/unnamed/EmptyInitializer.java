/*
 * Provides an initialize hook whose empty body makes calling it a no-op.
 */
package unnamed;

public abstract class EmptyInitializer {

    public static void initialize() {

    }
}
