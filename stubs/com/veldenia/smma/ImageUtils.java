// Stand-in for the veldenia smma imaging SDK (com.veldenia.smma): image builders.
package com.veldenia.smma;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** A radial gradient in RGBA bytes: centerColor in the middle, color at the corners (colours are ARGB ints). */
    public static ImageContainer makeCenterGradientImage(int rows, int cols, int color, int centerColor) {
        byte[] data = new byte[rows * cols * 4];
        double cy = (rows - 1) / 2.0;
        double cx = (cols - 1) / 2.0;
        double max = Math.max(Math.hypot(cx, cy), 1);
        int i = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                double t = Math.hypot(x - cx, y - cy) / max;
                data[i++] = mix(centerColor >> 16, color >> 16, t);
                data[i++] = mix(centerColor >> 8, color >> 8, t);
                data[i++] = mix(centerColor, color, t);
                data[i++] = mix(centerColor >>> 24, color >>> 24, t);
            }
        }
        return new ImageContainer(new ImageDescriptor(rows, cols), data);
    }

    private static byte mix(int from, int to, double t) {
        return (byte) Math.round((from & 0xff) * (1 - t) + (to & 0xff) * t);
    }
}
