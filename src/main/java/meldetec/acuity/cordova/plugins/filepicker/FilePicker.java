/*
 * Opens the system document picker from a JavaScript call and answers with the chosen document's
 * URI and display name. execute collects the MIME types from the arguments, stores the callback
 * and starts the picker on a worker thread. onActivityResult later receives the choice, gets the
 * name through queryName and answers the stored callback. A cancelled pick is still answered with
 * success, but with empty fields.
 */
package meldetec.acuity.cordova.plugins.filepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePicker  extends CordovaPlugin {
  private static final String  TAG = "FilePicker";

  /**
   * Request code that ties the picker's result to this plugin in onActivityResult.
   */
  private static final int PICK_FILE = 2;

  /**
   * Callback of the latest pickfile call; a later call replaces it, so the picker result goes to
   * the most recent caller.
   */
  private CallbackContext callbackContext;

  private void doPickFile(String[] mimeTypes){
    try {
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      // The wildcard type lets any file through unless EXTRA_MIME_TYPES below narrows it; with
      // null or no types, every file is offered.
      intent.setType("*/*");
      if ((mimeTypes != null) && (mimeTypes.length > 0)) {
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
      }
      // The choice arrives asynchronously in onActivityResult under PICK_FILE.
      cordova.startActivityForResult(this, intent, PICK_FILE);
    }catch(Exception e) {
      Log.e(TAG, e.getLocalizedMessage(), e);
      callbackContext.error(e.getLocalizedMessage());
    }
  }


  private String queryName(ContentResolver resolver, Uri uri) {
    Cursor returnCursor = null;
    try {
      returnCursor = resolver.query(uri, null, null, null, null);
      // Any failure in this lookup, such as a missing cursor or column, lands in the catch and
      // yields an empty name instead of an error.
      int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
      returnCursor.moveToFirst();
      String filename = returnCursor.getString(nameIndex);

      return filename;
    }catch(Exception e){
      Log.e(TAG, e.getLocalizedMessage(), e);
      return "";
    } finally {
      if (returnCursor != null) {
        returnCursor.close();
      }
    }
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if(action.equals("pickfile")) {
      this.callbackContext = callbackContext;
      cordova.getThreadPool().execute(() -> {
          try {
            String[] mimeTypes = null;
            if ((args != null) && (args.length() > 0)) {
              mimeTypes = new String[args.length()];
              for (int i = 0; i < args.length(); i++) {
                mimeTypes[i] = args.getString(i);
                Log.d(TAG, "mimeType= " + mimeTypes[i]);
              }
            }
            doPickFile(mimeTypes);
          }catch(Exception e) {
            Log.e(TAG, e.getLocalizedMessage());

            callbackContext.error(e.getLocalizedMessage());
          }
      });
      return true;
    }
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.d(TAG, "onActivityResult: " + requestCode + "/" + resultCode);

    if (requestCode == PICK_FILE) {

      JSONObject jsonObject = new JSONObject();
      // Only an OK result that carries an intent counts as a pick; a cancel or a missing intent
      // takes the else branch.
      if (resultCode == Activity.RESULT_OK && (intent != null)) {
        try {
          jsonObject.put("message", "success");
          jsonObject.put("uri", intent.getData());
          jsonObject.put("filename", this.queryName(cordova.getActivity().getContentResolver(), intent.getData()));

          callbackContext.success(jsonObject);
        } catch (Exception e) {
          callbackContext.error(e.getLocalizedMessage());
        }
      } else {
        try {
          jsonObject.put("message", "no file picked");
          jsonObject.put("uri", "");
          jsonObject.put("filename", "");

          callbackContext.success(jsonObject);
        } catch (Exception e) {
          callbackContext.error(e.getLocalizedMessage());
        }
      }
    }
  }

}
