/*
 * Connects the web side's "scan" action to a scanner screen. execute saves the callback and starts
 * the intent that the Koin-bound ScannerInterface builds. onActivityResult hands the answer to
 * that same ScannerInterface together with the saved callback. initialize keeps the Cordova
 * interface in a static field for screens started later.
 */
package meldetec.acuity.cordova.plugins.scanner;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.koin.java.KoinJavaComponent;

/**
 * Cordova entry of the barcode scanner: "scan" opens the platform's scanner screen (the Koin
 * ScannerInterface), whose result goes back to the saved callback. The scanner screens read the
 * Cordova interface through getCordovaInterface.
 */
public class AndroidScanner extends CordovaPlugin {

    private static final int REQUEST_CODE = 0x5CA;
    /**
     * Static so that the scanner screens, which hold no plugin reference, can reach it through
     * getCordovaInterface; it stays null until initialize has run.
     */
    private static CordovaInterface cordovaInterface;

    private CallbackContext callbackContext;

    public static CordovaInterface getCordovaInterface() {
        return cordovaInterface;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaInterface = cordova;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!"scan".equals(action)) {
            return false;
        }
        // Kept for onActivityResult; a second scan before the first one answers replaces it, so
        // the answer goes to the latest callback.
        this.callbackContext = callbackContext;
        Intent intent = scanner().createStartScannerIntent(cordova.getActivity(), args);
        cordova.startActivityForResult(this, intent, REQUEST_CODE);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results arriving before any scan, are ignored.
        if (requestCode == REQUEST_CODE && callbackContext != null) {
            scanner().onActivityResult(requestCode, resultCode, data, callbackContext);
        }
    }

    private ScannerInterface scanner() {
        return KoinJavaComponent.get(ScannerInterface.class);
    }
}
