package meldetec.acuity.cordova.plugins.scanner.google;

import meldetec.acuity.cordova.plugins.scanner.google.camera.GraphicOverlay;

/**
 * The graphic of one tracked barcode on the capture screen's overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic
{
    BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay)
    {
        super(overlay);
    }
}
