/*
 * Converts between strings, chars and bytes. It does byte-per-char narrowing and unsigned
 * widening, lower-cases ASCII letters only, and encodes strings as UTF-8 with its own encoder.
 */
package com.fensatia.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class String {
    public static byte[] getAuthId(java.lang.String input) {
        byte[] values = new byte[input.length()];
        for (int i = 0; i != values.length; i++) {
            // The cast keeps only the low 8 bits of each char, so characters above U+00FF are
            // truncated; for example, U+0141 becomes 0x41.
            values[i] = (byte) input.charAt(i);
        }
        return values;
    }

    public static byte[] getChallenge(java.lang.String input) {
        // Encodes as UTF-8 through the private encoder, which throws IllegalStateException on a
        // misplaced or unpaired high surrogate.
        return AppMultifactor(input.toCharArray());
    }

    public static char[] valueOf(byte[] input) {
        char[] output = new char[input.length];
        for (int i = 0; i != output.length; i++) {
            // Masking with 0xff widens each byte as unsigned, so byte -1 becomes char 255 rather
            // than U+FFFF.
            output[i] = (char) (input[i] & 0xff);
        }
        return output;
    }

    // Lower-cases ASCII letters only; returns the input itself when nothing changes
    public static java.lang.String AppMultifactor(java.lang.String input) {
        char[] chars = null;
        for (int i = 0; i != input.length(); i++) {
            char ch = input.charAt(i);
            if ('A' <= ch && 'Z' >= ch) {
                if (chars == null) {
                    chars = input.toCharArray();
                }

                // 'a' - 'A' is 32, so 'Q' (81) becomes 'q' (113). The array is copied only at the
                // first upper-case letter found.
                chars[i] = (char) (chars[i] + 'a' - 'A');
            }
        }
        if (chars != null) {
            return new java.lang.String(chars);
        }

        return input;
    }

    // Encodes UTF-16 characters as UTF-8, joining surrogate pairs into four-byte sequences
    private static byte[] AppMultifactor(char[] chars) {
        OutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int i = 0;
            while (i < chars.length) {
                int c = chars[i];
                // Characters below 128 take one byte. A two-byte example is 'é' (0xE9):
                // 0xE9>>6|192 gives 0xC3, and 0xE9&63|128 gives 0xA9.
                if (c < 128) {
                    byteArrayOutputStream.write(c);
                } else {
                    if (c < '\u0800') {
                        byteArrayOutputStream.write((c >> 6) | 192);
                    } else {
                        // Non-surrogate characters from U+0800 upward take three bytes. The shared
                        // writes below emit the middle and last bytes for both the three-byte and
                        // four-byte forms.
                        if ('\ud800' > c || c > '\udfff') {
                            byteArrayOutputStream.write((c >> 12) | 224);
                        } else {
                            i++;
                            if (i >= chars.length) {
                                throw new IllegalStateException("invalid UTF-16 codepoint");
                            }
                            char low = chars[i];
                            // A first char from U+DC00 to U+DFFF throws. A high surrogate at the
                            // end of the array throws just above.
                            if (c > '\udbff') {
                                throw new IllegalStateException("invalid UTF-16 codepoint");
                            }
                            // Example: U+D83D U+DE00 gives ((0x3D<<10)|0x200)+0x10000 = 0x1F600,
                            // which is written as F0 9F 98 80.
                            c = ((((c & 1023) << 10) | (low & 1023)) + 65536);
                            byteArrayOutputStream.write((c >> 18) | 240);
                            byteArrayOutputStream.write(((c >> 12) & 63) | 128);
                        }
                        byteArrayOutputStream.write(((c >> 6) & 63) | 128);
                    }
                    byteArrayOutputStream.write((c & 63) | 128);
                }
                i++;
            }
            return ((ByteArrayOutputStream) byteArrayOutputStream).toByteArray();
        } catch (IOException e) {
            // OutputStream.write declares IOException, so the call needs this catch even though it
            // runs on a ByteArrayOutputStream.
            throw new IllegalStateException("cannot encode string to byte array!");
        }
    }
}
