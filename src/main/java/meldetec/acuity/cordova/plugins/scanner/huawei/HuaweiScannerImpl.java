/*
 * Turns the plugin's JSON arguments into an Intent for MeldetecActivity, then turns the Intent
 * that activity returns into a Cordova callback. createStartScannerIntent converts the format
 * bitmask in argument 0 to Scan Kit types, copies display settings from the JSON object in
 * argument 4 and clamps the timeout in argument 3. onActivityResult sends the string stored under
 * MeldetecActivity.SCAN_RESULT as a one-element array, or sends an error with an empty array when
 * no Intent came back.
 */
package meldetec.acuity.cordova.plugins.scanner.huawei;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import meldetec.acuity.cordova.plugins.scanner.ScannerInterface;

import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cordova scanner backed by HMS Scan Kit. It always launches MeldetecActivity in BITMAP_CODE mode.
 */
public class HuaweiScannerImpl implements ScannerInterface {

    private static final String TAG = HuaweiScannerImpl.class.getSimpleName();

    /**
     * Key and value must equal MeldetecActivity.DECODE_MODE and BITMAP_CODE, because the activity
     * reads the mode under that key and compares it with its own constants.
     */
    private static final String DECODE_MODE = "decode_mode";
    private static final int BITMAP_CODE = 333;

    /**
     * Maps each set bit i, whose value is 1 << i, to the Scan Kit type stored for that value and
     * sums the results. For example, 257 (binary 100000001) has bits 0 and 8 set and yields
     * CODE128_SCAN_TYPE + QRCODE_SCAN_TYPE. Zero returns 0 without building the map.
     */
    private int mapGoogleToHuaweiBitmask(int googleBarcodeTypesBitmask) {
        if (googleBarcodeTypesBitmask == 0)
            return 0;

        Map<Integer, Integer> googleToHuaweiBarcodeTypesMap = new HashMap<>();
        googleToHuaweiBarcodeTypesMap.put(1, HmsScanBase.CODE128_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(2, HmsScanBase.CODE39_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(4, HmsScanBase.CODE93_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(8, HmsScanBase.CODABAR_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(16, HmsScanBase.DATAMATRIX_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(32, HmsScanBase.EAN13_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(64, HmsScanBase.EAN8_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(128, HmsScanBase.ITF14_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(256, HmsScanBase.QRCODE_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(512, HmsScanBase.UPCCODE_A_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(1024, HmsScanBase.UPCCODE_E_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(2048, HmsScanBase.PDF417_SCAN_TYPE);
        googleToHuaweiBarcodeTypesMap.put(4096, HmsScanBase.AZTEC_SCAN_TYPE);

        Log.d(TAG, "googleBarcodeTypesBitmask: " + googleBarcodeTypesBitmask + ", " + Integer.toBinaryString(googleBarcodeTypesBitmask));

        int huaweiBarcodeTypesBitmask = 0;

        // The bound is the bit length of the mask, so for a positive mask the loop stops at its
        // highest set bit.
        for (int i = 0; i < Integer.toBinaryString(googleBarcodeTypesBitmask).length(); ++i)
            if (((googleBarcodeTypesBitmask >> i) & 0x01) == 1) {
                Integer googleValue = 1 << i;
                Integer huaweiValue = googleToHuaweiBarcodeTypesMap.get(googleValue);
                Log.d(TAG, "Adding bit i = " + i + " to huaweiBarcodeTypesBitmask, googleValue = " + googleValue + ", huaweiValue = " + huaweiValue);
                huaweiBarcodeTypesBitmask += huaweiValue;
            }

        Log.d(TAG, "final huaweiBitmask: " + huaweiBarcodeTypesBitmask + ", " + Integer.toBinaryString(huaweiBarcodeTypesBitmask));
        return huaweiBarcodeTypesBitmask;
    }

    @Override
    public Intent createStartScannerIntent(Context context, JSONArray args) {
        Intent intent = new Intent(context, MeldetecActivity.class);
        intent.putExtra(DECODE_MODE, BITMAP_CODE);
        intent.putExtra("scanTypeVar1", mapGoogleToHuaweiBitmask(args.optInt(0, 0)));
        // Timeout is in seconds. 19 is used when argument 3 is absent, and values under 5 are
        // raised to 19 below, so 3 becomes 19 while 5 stays 5.
        int timeout = args.optInt(3, 19);
        try {
            // An absent or non-JSON argument 4 makes the JSONObject constructor throw. The catch
            // then skips every config extra, while the scan-type and timeout extras are still set.
            String json = args.optString(4);
            if (json != null) {
                JSONObject config = new JSONObject(json);
                intent.putExtra("Config", config.toString());

                String title = config.optString("title");
                // Empty values are not passed on, so the activity sees null for any of these three
                // settings that is absent or empty.
                if (!title.isEmpty()) {
                    intent.putExtra("Title", title);
                } 

                String subtitle = config.optString("subtitle");
                if (!subtitle.isEmpty()) {
                    intent.putExtra("Subtitle", subtitle);
                }

                String base64ImageBanner = config.optString("base64ImageBanner");
                if(!base64ImageBanner.isEmpty()) {
                    intent.putExtra("Base64ImageBanner", base64ImageBanner);
                }
            }
        } catch (Exception e) {
        }
        if (timeout < 5) 
            timeout = 19;
        Log.d(TAG, "Timeout=" + timeout);
        intent.putExtra("timeout", timeout);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, CallbackContext callbackContext) {
        // A null Intent is reported as an error; this happens, for instance, when the activity
        // finishes after only setResult(RESULT_CANCELED). A non-null Intent without the result
        // extra sends no callback.
        if (data != null) {
            String result = data.getStringExtra(MeldetecActivity.SCAN_RESULT);
            if (result != null) {
                try {
                    JSONArray unknwID = new JSONArray();
                    unknwID.put(result);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, unknwID));
                    Log.d(TAG, "QR read: " + result);
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e.toString());
                }
            }
        } else {
            Log.e(TAG, "onActivityResult: Invalid Action: " + requestCode);
            JSONArray arr = new JSONArray();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, arr));
        }
    }

}
