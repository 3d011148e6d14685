/*
 * Holds one static shutdown entry point whose body is empty.
 */
package unnamed;

public abstract class ShutdownHooks {
    public static void shutdown() {
    }
}
