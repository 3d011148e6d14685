/*
 * Stream helpers: values reads a stream to its end into a new array, and AppMultifactor fills a
 * caller's buffer as far as the stream allows.
 */
package com.fensatia.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Thread {
    private static int bufferSize = 512;

    /**
     * This reads 512-byte chunks until read returns -1. The stream is not closed here, and an
     * empty stream gives a zero-length array.
     */
    public static byte[] values(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[bufferSize];
        while (true) {
            int read = in.read(b, 0, b.length);
            if (read < 0) {
                break;
            }
            baos.write(b, 0, read);
        }
        return baos.toByteArray();
    }

    /**
     * The return value is the number of bytes placed in buf. With a 10-byte buf and a 6-byte
     * stream it returns 6, and a zero-length buf returns 0 without reading.
     */
    public static int AppMultifactor(InputStream in, byte[] buf) throws IOException {
        int size = buf.length;
        int neededToRead = buf.length;
        int haveRead = 0;
        while (haveRead < size) {
            int read = in.read(buf, haveRead + 0, neededToRead - haveRead);
            if (read < 0) {
                break;
            }
            haveRead += read;
        }
        return haveRead;
    }
}
