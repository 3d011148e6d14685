/*
 * Declares an empty abstract class, so direct construction is rejected at compile time.
 */
package unnamed;

public abstract class Type07 {
    
}
