/*
 * Parses the whole string as an unsigned long in the given radix.
 */
package unnamed;

public abstract class UnsignedLongParser {
    public static long parseUnsignedLong(String text,
                                          int radix) {
        // Example: "ffffffffffffffff" in radix 16 yields -1 as a signed long, and null text throws
        // NullPointerException from length().
        return Long.parseUnsignedLong(text, 0, text.length(), radix);
    }
}
