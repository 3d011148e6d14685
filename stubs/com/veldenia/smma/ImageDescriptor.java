// Stand-in for the veldenia smma imaging SDK (com.veldenia.smma): the size of an image.
package com.veldenia.smma;

public class ImageDescriptor {
    private final int rows;
    private final int cols;

    public ImageDescriptor(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }
}
