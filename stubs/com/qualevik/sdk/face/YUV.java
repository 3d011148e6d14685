// Stand-in for the face SDK (com.qualevik.sdk, not served): an NV21 frame.
package com.qualevik.sdk.face;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class YUV {
    private final byte[] data;
    private final int width;
    private final int height;
    private final long timestamp;

    private YUV(byte[] data, int width, int height, long timestamp) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    /** Converts the bitmap's pixels to NV21 (BT.601). */
    public YUV(Bitmap bitmap) {
        this(new byte[bitmap.getWidth() * bitmap.getHeight() * 3 / 2], bitmap.getWidth(), bitmap.getHeight(), System.nanoTime());
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                data[y * width + x] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((y & 1) == 0 && (x & 1) == 0 && uv + 1 < data.length) {
                    data[uv++] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    data[uv++] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    /** Copies a YUV_420_888 camera image into NV21. */
    public YUV(Image image) {
        this(new byte[image.getWidth() * image.getHeight() * 3 / 2], image.getWidth(), image.getHeight(), image.getTimestamp());
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yPlane = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        for (int y = 0; y < height; y++) {
            yPlane.position(y * rowStride);
            yPlane.get(data, y * width, width);
        }
        int uv = width * height;
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int u = y * planes[1].getRowStride() + x * planes[1].getPixelStride();
                int v = y * planes[2].getRowStride() + x * planes[2].getPixelStride();
                data[uv++] = planes[2].getBuffer().get(v);
                data[uv++] = planes[1].getBuffer().get(u);
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public YUV copy() {
        return new YUV(data.clone(), width, height, timestamp);
    }
}
