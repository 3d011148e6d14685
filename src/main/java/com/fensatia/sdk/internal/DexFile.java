/*
 * Size helpers: one estimates how many bytes a stream holds, and the others compute encoded
 * lengths of integers.
 */
package com.fensatia.sdk.internal;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class DexFile {
    private static final long maxHeap = Runtime.getRuntime().maxMemory();

    /**
     * Known-size streams report their own length, and a file reports its channel size when that is
     * below Integer.MAX_VALUE. Otherwise the maximum heap, capped at Integer.MAX_VALUE, serves as
     * an upper bound. For a ByteArrayInputStream, available() gives the bytes that remain, not the
     * total.
     */
    static int sizeOf(InputStream in) {
        if (in instanceof SizedStream) {
            return ((SizedStream) in).size();
        } else if (in instanceof CountedStream) {
            return ((CountedStream) in).length;
        } else if (in instanceof ByteArrayInputStream) {
            return ((ByteArrayInputStream) in).available();
        } else if (in instanceof FileInputStream) {
            try {
                long length = ((FileInputStream) in).getChannel().size();
                if (length < Integer.MAX_VALUE) {
                    return (int) length;
                }
            } catch (IOException ignored) {
            }
        }
        return maxHeap > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxHeap;
    }

    /**
     * Values below 0x1f take 1 and values below 128 take 2. For larger values one byte is counted
     * per 7-bit group after the first: 200 >> 7 gives 1, which stops the loop, so the result is
     * 1+5-3=3.
     */
    static int varIntLength(int value) throws IOException {
        if (value < 0x1f) {
            return 1;
        } else if (value < 128) {
            return 2;
        } else {
            byte[] bytes = new byte[5];
            int index = 4;
            do {
                value >>= 7;
                bytes[--index] = (byte) (value & 0x7f | 0x80);
            } while (value > 0x7f);

            return 1 + bytes.length - index;
        }
    }

    /**
     * Non-positive values and values up to 127 give 1. Larger values give 1 plus their byte count;
     * for example, 300 needs two bytes, so the result is 3.
     */
    static int intLength(int value) {
        int length = 1;

        if (value > 127) {
            int byteCount = 1;
            int highestBit = value;

            for (; ; ) {
                highestBit = highestBit >>> 8;

                if (highestBit == 0) {
                    break;
                } else {
                    byteCount++;
                }
            }

            for (int shiftAmount = (byteCount - 1) * 8;
                 shiftAmount >= 0;
                 shiftAmount -= 8) {

                length++;
            }
        }

        return length;
    }
}
