/*
 * Holds a single static initState entry point whose body does nothing.
 */
package unnamed;

public abstract class InitHooks {
    public static void initState() {
    }
}
