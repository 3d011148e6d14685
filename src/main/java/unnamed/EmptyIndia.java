/*
 * Declares no members; being abstract, it cannot be instantiated directly.
 */
package unnamed;

public abstract class EmptyIndia {}
