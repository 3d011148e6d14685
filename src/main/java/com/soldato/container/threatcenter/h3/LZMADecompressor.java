/*
 * Static helpers that turn a Base64 string into bytes, inflate raw LZMA-compressed bytes with the
 * XZ library, and decode the result as UTF-8 text. The three steps can be chained in that order,
 * each output feeding the next.
 */
package com.soldato.container.threatcenter.h3;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.tukaani.xz.LZMAInputStream;

public class LZMADecompressor {
    // Function to decode a base64 string to byte array
    public static byte[] decodeBase64StringToBytes(String base64String) {
        return Base64.decode(base64String, Base64.DEFAULT);
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks. The LZMA header at the start of the data
     * supplies the decoder settings, and corrupt input surfaces as an IOException.
     */
    public static byte[] decompressLZMA(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        LZMAInputStream lis = new LZMAInputStream(bis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        while ((len = lis.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }

        lis.close();
        bos.close();

        return bos.toByteArray();
    }

    // Function to convert decompressed byte array to a string
    public static String decompressedDataToString(byte[] decompressedData) {
        return new String(decompressedData, StandardCharsets.UTF_8);
    }
}
