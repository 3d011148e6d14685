package meldetec.acuity.cordova.plugins.scanner.google;

import android.content.Context;

import meldetec.acuity.cordova.plugins.scanner.google.camera.GraphicOverlay;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import org.jetbrains.annotations.NotNull;

/**
 * Factory to create barcode trackers for a MultiProcessor.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode>
{
    private final GraphicOverlay<BarcodeGraphic> graphicOverlay;
    /**
     * Passed to every tracker, so it must implement BarcodeGraphicTracker.BarcodeUpdateListener or
     * create throws.
     */
    private final Context context;

    /**
     * Initialises a tracker factory
     * @param barcodeGraphicOverlay The custom graphic overlay used to capture the barcodes
     * @param context The equivalent of the activity
     */
    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay, Context context)
    {
        graphicOverlay = barcodeGraphicOverlay;
        this.context = context;
    }

    /**
     * Creates a new <code>BarcodeGraphicTracker</code> object for each barcode
     * @param barcode Barcode that was detected
     * @return Initialised barcode tracker
     */
    @NotNull
    @Override
    public Tracker<Barcode> create(@NotNull Barcode barcode)
    {
        // Each detected barcode gets a fresh graphic and tracker, so every barcode reports to the
        // listener through its own tracker.
        BarcodeGraphic graphic = new BarcodeGraphic(graphicOverlay);
        return new BarcodeGraphicTracker(graphicOverlay, graphic, context);
    }
}
