/*
 * Receives an incoming app link, stores a validated payment link id, and hands control to
 * MainActivity. onCreate first runs processDeepLink, which checks the intent's URI and takes the
 * segment after the last slash. It checks that segment's length and characters, then saves
 * {"paymelink": id} as JSON under the key "deeplink" in SecureStorage. It then starts MainActivity
 * in a fresh task and finishes itself, so this activity never stays on screen.
 */
package meldetec.acuity.mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import meldetec.acuity.mobile.config.MainConfig;
import meldetec.acuity.mobile.MainActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkReceiver extends Activity {

    private static final String TAG = DeeplinkReceiver.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDeepLink();
        Intent intent = new Intent(this, MainActivity.class); //forward to main activity
        // NEW_TASK together with CLEAR_TASK discards any existing task, so MainActivity becomes
        // the root of a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("appLink", "");
        intent.setAction(Long.toString(System.currentTimeMillis())); //make sure action is unique for intent...
        startActivity(intent);
        // Passing 0, 0 suppresses the transition animation for the hand-off.
        overridePendingTransition(0, 0);
        this.finish();
    }

    private void processDeepLink() {
        /*
         * Attempt to extract the link id from the deeplink
         */
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri uri = intent.getData();
            final String goodLinkPrefix = "https://pay.bank.example";
            if (action != null && uri != null) {
                Log.d(TAG, "APPLINK: action|data=" + action + "|" + uri);
                final String link = uri.toString();
                // The whole link must be 7 to 255 characters and contain the prefix; otherwise
                // only an error is logged.
                if (link.length() > 6 &&
                    link.length() < 256 &&
                    link.contains(goodLinkPrefix)) {  /* validate against min/max size */
                    String linkId = link.substring(link.lastIndexOf("/") + 1);
                    // Only ids of 6 or 7 characters go on; other lengths fall through with nothing
                    // stored and nothing logged.
                    if (linkId.length() > 5 && linkId.length() < 8) {
                        Log.d(TAG, "Link Extracted |" + linkId + "|");
                        byte[] linkIdBytes = linkId.getBytes(StandardCharsets.UTF_8);
                        /* Ensure that the payment link only contains digits 1-9 or capital letters other than O */
                        for (byte b : linkIdBytes) {
                            // With 49–57 as '1'–'9', 65–90 as 'A'–'Z' and 79 as 'O', "AB12C3"
                            // passes while "AB0C12" fails on '0' (48). Non-ASCII characters encode
                            // to bytes above 127, which are negative as a Java byte and fail b <
                            // 49.
                            if (b < 49 || (b > 57 && b < 65) || b > 90 || b == 79) {
                                Log.e(TAG, "Invalid deeplink");
                                if (MainConfig.DEBUG) {
                                    Log.d(TAG, "Invalid deeplink: " + linkId);
                                }
                                // Returning here also skips clearing the intent's data below.
                                return;
                            }
                        }
                        JSONObject linkObject = new JSONObject();
                        try {
                            linkObject.put("paymelink", linkId);
                            SecureStorage secureStorage = new SecureStorage();
                            /* Save the deeplink to secure storage */
                            secureStorage.setItem(DeeplinkReceiver.this, "deeplink", linkObject.toString());
                        } catch (JSONException jex) {
                            Log.e(TAG, jex.getLocalizedMessage());
                            if (MainConfig.DEBUG) {
                                jex.printStackTrace();
                            }
                        }
                    }

                } else {
                    Log.e(TAG, "Invalid link");
                    if (MainConfig.DEBUG) {
                        Log.d(TAG, "ERROR: Bad link:" + link);
                    }
                }
                // Runs for both stored and rejected links, removing the URI from the activity's
                // intent.
                intent.setData(null); //clear the processed Uri
                setIntent(intent);
            }

        } catch (Exception ex) {
            // Any failure is logged and swallowed, so onCreate still forwards to MainActivity.
            Log.w(TAG, "Exception: " + ex.getLocalizedMessage());
            if (MainConfig.DEBUG) {
                ex.printStackTrace();
            }
        }
    }


}
