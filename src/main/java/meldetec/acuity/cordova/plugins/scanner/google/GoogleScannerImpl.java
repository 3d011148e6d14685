package meldetec.acuity.cordova.plugins.scanner.google;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import meldetec.acuity.cordova.plugins.scanner.ScannerInterface;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that implements the barcode scanner using the Google Play scanner library
 */
public class GoogleScannerImpl implements ScannerInterface
{
    /**
     * Creates an intent with the same data fields in the arguments.
     * No required argument values
     *
     * @param context The current context, used to create an intent
     * @param args A JSON Array that may contain:<br>
     *             Integer - The detection type — <b>default:</b> 1234<br>
     *             Double  - The width of the viewfinder — <b>default:</b> 0.5<br>
     *             Double  - The height of the viewfinder — <b>default:</b> 0.7<br>
     *             Integer - The timeout value in seconds — <b>default:</b> 19<br>
     *             Object  - The title, passed on as a JSON string — <b>default:</b> none<br>
     *
     * @return an Intent to the Barcode capture activity
     */
    @Override
    public Intent createStartScannerIntent(Context context, JSONArray args)
    {
        Intent scannerIntent = new Intent(context, BarcodeCaptureActivity.class);
        // Positions are fixed. A missing or non-numeric entry falls back to its default, so a
        // caller setting a later value must still fill the earlier slots.
        scannerIntent.putExtra("DetectionTypes", args.optInt(0, 1234));
        scannerIntent.putExtra("ViewFinderWidth", args.optDouble(1, 0.5));
        scannerIntent.putExtra("ViewFinderHeight", args.optDouble(2, 0.7));
        scannerIntent.putExtra("Timeout", args.optInt(3, 19));
        // Only a JSON object is forwarded as the title, serialised to a string; any other type at
        // index 4 is dropped and no Title extra is set.
        JSONObject title = args.optJSONObject(4);
        if (title != null)
            scannerIntent.putExtra("Title", title.toString());
        return scannerIntent;
    }

    /**
     * Gets the data from the intent and creates a success or error result.
     * Then send the success or error result to the plugin.
     *
     * @param requestCode The Activity Request Code
     * @param resultCode  The Activity Result Code
     * @param data        The intent of the scanner
     * @param callbackContext The callback context interfacing with the plugin
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, CallbackContext callbackContext)
    {
        if (resultCode == CommonStatusCodes.SUCCESS)
        {
            // A success code with no data sends no result at all.
            if (data != null)
            {
                Barcode barcode = data.getParcelableExtra("Barcode");

                JSONArray arguments = new JSONArray();
                // Only the raw value is returned, as a one-element array; the display value goes
                // to the log only.
                arguments.put(barcode.rawValue);

                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, arguments));
                Log.d("AndroidScanner", "Barcode read: " + barcode.displayValue);
            }
        } else
        {
            // Any result code other than success reports an error with an empty array, so the
            // caller cannot tell one failure from another.
            JSONArray arguments = new JSONArray();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, arguments));
        }
    }
}
