/*
 * Holds one static warmUp entry point; it reads and changes nothing.
 */
package unnamed;

public abstract class WarmUpHooks {
    public static void warmUp() {
    }
}
