/*
 * One static method with an empty body, so calls have no effect.
 */
package unnamed;

public abstract class NoOpHelpers {
    public static void doNothing() {}
}
