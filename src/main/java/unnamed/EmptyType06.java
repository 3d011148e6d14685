/*
 * Abstract class with no members; it cannot be instantiated directly.
 */
package unnamed;

public abstract class EmptyType06 {}
