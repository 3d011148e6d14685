// Stand-in for Mobile Vision's native barcode reader (which does not load on the JVM), bound by Robolectric as a shadow
// of BarcodeDetector: ZXing reads the frame's luma plane; a frame with no code gives no barcode.
package com.google.android.gms.vision.barcode;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {
    @Implementation
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Frame.Metadata size = frame.getMetadata();
        byte[] luma = frame.getGrayscaleImageData().array();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, size.getWidth(), size.getHeight(), 0, 0,
                    size.getWidth(), size.getHeight(), false);
            String value = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Barcode barcode = new Barcode();
            barcode.rawValue = value;
            barcode.displayValue = value;
            barcodes.put(0, barcode);
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return barcodes;
    }
}
