/*
 * Holds one static prepare entry point; calling it has no effect.
 */
package unnamed;

public abstract class SetupHooks {
    public static void prepare() {
    }
}
