package meldetec.acuity.cordova.plugins.scanner.google;

import android.content.Context;

import androidx.annotation.UiThread;

import meldetec.acuity.cordova.plugins.scanner.google.camera.GraphicOverlay;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks barcodes on camera roll. Receives a onBarcodeDetected callback when
 * a barcode is read
 */
public class BarcodeGraphicTracker extends Tracker<Barcode>
{
    /**
     * This is the hosting context itself, held for the tracker's lifetime.
     */
    private final BarcodeUpdateListener barcodeUpdateListener;

    /**
     * Initialises a tracker for barcodes.
     *
     * @param barcodeGraphicOverlay The custom graphic overlay used to capture the barcodes
     * @param barcodeGraphic        The graphic object to overlay for the current barcode
     * @param context               The equivalent of the activity, which must implement BarcodeUpdateListener
     */
    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay, BarcodeGraphic barcodeGraphic, Context context)
    {
        // Any context that does not implement the listener fails here, when the tracker is built,
        // and not later at the first detection.
        if (!(context instanceof BarcodeUpdateListener))
        {
            throw new RuntimeException("Hosting activity must implement BarcodeUpdateListener");
        }
        barcodeUpdateListener = (BarcodeUpdateListener) context;
    }

    /**
     * Does nothing when a tracked barcode is updated
     *
     * @param detections A generic Detector results object
     * @param item       The barcode instance
     */
    @Override
    public void onUpdate(@NotNull Detector.Detections<Barcode> detections, @NotNull Barcode item)
    {
    }

    /**
     * Detect a barcode item and publish the data from the barcode
     *
     * @param id   Id of barcode that has been detected
     * @param item The barcode instance
     */
    @Override
    public void onNewItem(int id, @NotNull Barcode item)
    {
        // Called once per newly tracked barcode id. Later frames of the same barcode go to
        // onUpdate, which ignores them, so each barcode is reported only once while it stays
        // tracked.
        barcodeUpdateListener.onBarcodeDetected(item);
    }

    /**
     * Does nothing
     */
    @Override
    public void onMissing(@NotNull Detector.Detections<Barcode> detectionResults)
    {

    }

    /**
     * Does nothing
     */
    @Override
    public void onDone()
    {

    }

    /**
     * Interface callback triggered when a barcode item has been detected
     */
    public interface BarcodeUpdateListener
    {
        /**
         * Trigger callback to publish detected barcode on UI thread
         *
         * @param barcode The barcode item
         */
        @UiThread
        void onBarcodeDetected(Barcode barcode);
    }
}
