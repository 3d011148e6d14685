package meldetec.acuity.cordova.plugins.scanner;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Interface for the Scanner implementation of the Scanner plugin
 */
public interface ScannerInterface
{
    /**
     * Generates an Intent to start the scanner.
     *
     * @param context the current android context
     * @param args    the arguments passed from the plugin
     *
     * @return An intent which can be used to start the scanner
     */
    Intent createStartScannerIntent(Context context, JSONArray args);

    /**
     * Gets the data from the scanner intent and passes it to the Cordova callback context.
     *
     * @param requestCode    the Activity Request Code
     * @param resultCode     the Activity Result Code
     * @param data           the intent from the scanner
     * @param callbackContext the current callback context
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, CallbackContext callbackContext);
}
