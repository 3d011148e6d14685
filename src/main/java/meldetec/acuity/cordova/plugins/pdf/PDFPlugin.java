/*
 * Cordova entry point that writes a base64 PDF from JavaScript into app-private storage. It then
 * either opens the file in PDFViewerActivity or hands it to the system share chooser. The file is
 * written before the action name is examined.
 */
package meldetec.acuity.cordova.plugins.pdf;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFPlugin extends CordovaPlugin {

    private static final String ACTION_VIEW_DOCUMENT = "viewDocument";
    private static final String ACTION_SHARE_DOCUMENT = "shareDocument";

    private void shareDocument(File generatedFile) {
        PDFHelper.shareFile(cordova.getContext(), generatedFile);
    }

    private void viewDocument(File generatedFile, String title, String style) {
        Context context = cordova.getActivity();

        Intent intent = new Intent(context, PDFViewerActivity.class);
        // The File travels as a Serializable extra. The viewer reads it back under the same key
        // and deletes it when the viewer is destroyed.
        intent.putExtra(PDFHelper.PDF_DOCUMENT, generatedFile);
        intent.putExtra(PDFHelper.PDF_TITLE, title);
        intent.putExtra(PDFHelper.PDF_STYLE, style);
        context.startActivity(intent);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        String base64EncodedString = args.getString(0);
        String providedTitle = args.getString(1).trim();
        // A missing or null third argument reuses the trimmed title as the file name. For example,
        // a title of " Statement " yields Statement.pdf.
        String fileName = args.isNull(2) ? providedTitle : args.optString(2, providedTitle).trim();

        // Generating PDF file
        File generatedFile = PDFHelper.createPdfFileFromBase64(cordova.getContext(), base64EncodedString, fileName);

        switch (action) {
            case ACTION_SHARE_DOCUMENT:
                shareDocument(generatedFile);
                break;
            case ACTION_VIEW_DOCUMENT:
                // optJSONObject returns null when the fourth argument is absent or is not an
                // object. In that case no style is passed to the viewer.
                JSONObject opts = args.optJSONObject(3);
                String jsonStyle = opts != null ? opts.toString() : null;
                viewDocument(generatedFile, providedTitle, jsonStyle);
                break;
            default:
                return false;
        }
        // Success is reported as soon as the viewer or the chooser has been started, not when the
        // user is done with it.
        callbackContext.success();
        return true;
    }
}
