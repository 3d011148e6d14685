/*
 * Abstract class with no members, so it has no instances of its own.
 */
package unnamed;

public abstract class EmptyMarker {}
