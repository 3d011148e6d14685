// Stand-in for the veldenia smma imaging SDK (com.veldenia.smma): an RGBA image, row by row.
package com.veldenia.smma;

public class ImageContainer {
    private final ImageDescriptor imageDescriptor;
    private final byte[] data;

    public ImageContainer(ImageDescriptor imageDescriptor, byte[] data) {
        this.imageDescriptor = imageDescriptor;
        this.data = data;
    }

    public ImageDescriptor getImageDescriptor() {
        return imageDescriptor;
    }

    public byte[] getData() {
        return data;
    }
}
