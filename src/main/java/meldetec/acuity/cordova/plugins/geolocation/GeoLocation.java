/*
 * Checks and requests location permission, prompts the user to enable location providers, and
 * returns stored coarse and fine positions, each tagged with a "za" flag. execute sends three
 * actions to the Cordova thread pool and keeps the latest callback in a shared field.
 * checkGeoPermission, the permission-result handler, the settings dialog and onActivityResult all
 * answer that field later. A permission request ends in onRequestPermissionResult. A provider
 * shortfall opens showSettingsAlert, whose Settings button leads to onActivityResult and whose
 * Cancel answers at once. Answers use code 0 for granted, 2 for denied and 9 for an unexpected
 * request code.
 */
package meldetec.acuity.cordova.plugins.geolocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import meldetec.acuity.mobile.security.storage.SecureDataStorage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class GeoLocation extends CordovaPlugin {
  private static final String TAG = "GeoLocation";

  /**
   * Request codes that tell permission results and settings-screen results apart; each handler
   * acts only on its own code.
   */
  private static final  int PERMISSION_LOCATION   = 222;
  private static final int SETTINGS_RESULT        = 111;

  /**
   * Resolved from the Koin container when the plugin is built; the storage reads below still guard
   * against null.
   */
  private final SecureDataStorage secureDataStorage = (SecureDataStorage) KoinJavaComponent.get(SecureDataStorage.class);

  /**
   * Overwritten by every execute call, so a pending dialog or system result answers whichever call
   * came last.
   */
  CallbackContext callbackContext = null;

  /**
   * Decides from the fine-location state alone; the coarse permission is only requested alongside
   * it. With request true, a denied state opens the system prompt and leaves the answer to
   * onRequestPermissionResult. With false, it answers code 2 at once.
   */
  private void checkGeoPermission(boolean request) throws Exception {
    JSONObject jsonObject = new JSONObject();

    String permissions[] = { Manifest.permission.ACCESS_FINE_LOCATION,
                             Manifest.permission.ACCESS_COARSE_LOCATION
                           };

    int result = PermissionChecker.checkSelfPermission(cordova.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    Log.d(TAG, "checkGeoPermission: " + result);

    // On the granted path, the early return ensures the callback is answered either here or by the
    // settings dialog, never by both.
    if(result == PackageManager.PERMISSION_GRANTED){
      LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);

      jsonObject.put("code", 0);
      jsonObject.put("description", "Permission granted");

      // Ensure that the GPS Services are ready
      if(locationManager != null) {
        Log.d(TAG, "Providers=" + locationManager.getAllProviders().toString());
        Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
        Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER));

        // For example, with GPS on but network location off, only the network line is appended,
        // and the dialog shows the header plus that one line.
        boolean showAlert = false;
        String alertMsg = "Please enable the following settings to prevent timeouts or errors:\n";
        // isLocationEnabled needs API 28, hence the version guard; older devices rely on the
        // provider checks alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !locationManager.isLocationEnabled()) {
          showAlert = true;
          alertMsg += "Location is not enabled.\n";
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          showAlert = true;
          alertMsg += "- Location Services are not fully enabled\n";
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
          showAlert = true;
          alertMsg += "- Google Location Accuracy or relevant services are not fully enabled. Options my be hidden under Advanced\n";
        }
        // settings incomplete: the settings alert answers
        if (!locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) || showAlert) {
          showSettingsAlert(alertMsg, jsonObject);
          return;
        }
      }

      callbackContext.success(jsonObject);
    }

    // These are separate ifs, but a single result value matches at most one of the three branches.
    if(result == PackageManager.PERMISSION_DENIED){
      if(request)
        cordova.requestPermissions(this, PERMISSION_LOCATION, permissions);
      else {
        jsonObject.put("code", 2);
        jsonObject.put("description", "Permission denied");

        callbackContext.error(jsonObject);
      }
    }

    // Denied through app-ops rather than by the permission itself; this is answered as a plain
    // denial without prompting, even when request is true.
    if(result == PermissionChecker.PERMISSION_DENIED_APP_OP){
      jsonObject.put("code", 2);
      jsonObject.put("description", "Permission denied");

      callbackContext.error(jsonObject);
    }
  }

  /**
   * Parses both stored JSON strings and adds a "za" flag from LocationInZA to each, passing
   * longitude before latitude. A string that fails to parse leaves its entry null. One that parses
   * but lacks a coordinate keeps the parsed object without the flag, because the object is
   * assigned before the coordinates are read.
   */
  private JSONObject getGeolocationFromStorage() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    JSONObject coarse     = null;
    JSONObject fine       = null;

    if(secureDataStorage != null) {
      String coarseGeo = secureDataStorage.get("geo-coarse");
      if(coarseGeo != null) {
        try {
          coarse = new JSONObject(coarseGeo);
          double latitude  = coarse.getDouble("latitude");
          double longitude = coarse.getDouble("longitude");

          boolean inZA = LocationInZA.locateCoordinates(cordova.getContext(), longitude, latitude);
          coarse.put("za", inZA);
        }catch(Exception e){
          Log.e(TAG, e.getLocalizedMessage());
        }
      }

      String fineGeo = secureDataStorage.get("geo-fine");
      if(fineGeo != null) {
        try {
          fine = new JSONObject(fineGeo);
          double latitude  = fine.getDouble("latitude");
          double longitude = fine.getDouble("longitude");

          boolean inZA = LocationInZA.locateCoordinates(cordova.getContext(), longitude, latitude);
          fine.put("za", inZA);
        }catch(Exception e){
          Log.e(TAG, e.getLocalizedMessage());
        }
      }
    }

    // org.json drops a key that is put with null, so an absent or unparseable entry does not
    // appear at all.
    jsonObject.put("geo-coarse", coarse);
    jsonObject.put("geo-fine", fine);

    return jsonObject;
  }

  private void requestGeoInfo() throws Exception {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put("geo", this.getGeolocationFromStorage());

    Log.d(TAG, "requestGeoInfo:\n" + jsonObject.toString(2));
    // The geo object is empty only when neither entry survived. For example, with only geo-fine
    // stored, the answer holds just that key and still counts as success.
    if(jsonObject.getJSONObject("geo").length() > 0)
      callbackContext.success(jsonObject);
    else
      callbackContext.error("No data available");
  }


  private void settingsCallback(){
    // Starts the settings screen for a result, so that returning from it reaches onActivityResult
    // under SETTINGS_RESULT.
    Intent intent = new Intent("com.google.android.gms.location.settings.GOOGLE_LOCATION_SETTINGS");
    cordova.startActivityForResult(this, intent, SETTINGS_RESULT);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    Log.d(TAG, action);

    // Returning false reports the call as not handled, and no field is changed.
    if(callbackContext == null){
      Log.e(TAG, "Null CallbackContext");

      return false;
    }
    this.callbackContext = callbackContext;

    if(action.equals("requestGeoInfo")){
      // Each action runs off the calling thread; returning true leaves the callback open for the
      // later answer.
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          try {
            requestGeoInfo();

          }catch(Exception e) {
            Log.e(TAG, e.getLocalizedMessage());

            // Inside the anonymous class this name is the parameter, not the field, so a failure
            // goes back to this call even after a newer call has replaced the field.
            callbackContext.error(e.getLocalizedMessage());
          }
        }
      });

      return true;
    }

    if(action.equals("checkGeoPermission")){
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          try {
            checkGeoPermission(false);

          }catch(Exception e) {
            Log.e(TAG, e.getLocalizedMessage());

            callbackContext.error(e.getLocalizedMessage());
          }
        }
      });

      return true;
    }

    if(action.equals("requestGeoPermission")){
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          try {
            checkGeoPermission(true);

          }catch(Exception e) {
            Log.e(TAG, e.getLocalizedMessage());

            callbackContext.error(e.getLocalizedMessage());
          }
        }
      });

      return true;
    }

    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.d(TAG, "onActivityResult: " + requestCode + "/" + resultCode);

    // Any return from the settings screen is answered as granted, whatever resultCode holds.
    if(requestCode == SETTINGS_RESULT){
      JSONObject jsonObject = new JSONObject();

      try {
        jsonObject.put("code", 0);
        jsonObject.put("description", "Permission granted");

        if(callbackContext != null)
          this.callbackContext.success(jsonObject);
      }catch(Exception e){
        Log.e(TAG, e.getLocalizedMessage(), e);


        if(callbackContext != null)
          this.callbackContext.error("Unknown error");
      }
    }
  }

  /**
   * Repeats the granted path of checkGeoPermission once the user has answered the prompt. Only the
   * first grant result is checked, which is the fine-location entry in the order
   * checkGeoPermission requests. An empty array counts as denied.
   */
  @Override
  public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    JSONObject jsonObject = new JSONObject();

    try {
      if (requestCode == PERMISSION_LOCATION) {
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.d(TAG, "onRequestPermissionResult: GRANTED");
          LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);

          jsonObject.put("code", 0);
          jsonObject.put("description", "Permission granted");

          if (locationManager != null) {
            Log.d(TAG, "Providers=" + locationManager.getAllProviders().toString());
            Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
            Log.d(TAG, "locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)=" + locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER));

            boolean showAlert = false;
            String alertMsg = "Please enable the following settings to prevent timeouts or errors:\n";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !locationManager.isLocationEnabled()) {
              showAlert = true;
              alertMsg += "Location is not enabled.\n";
            }
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
              showAlert = true;
              alertMsg += "- Location Services are not fully enabled\n";
            }
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
              showAlert = true;
              alertMsg += "- Google Location Accuracy or relevant services are not fully enabled. Options my be hidden under Advanced\n";
            }
            // settings incomplete: the settings alert answers
            if (!locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) || showAlert) {
              showSettingsAlert(alertMsg, jsonObject);
              return;
            }
          }

          callbackContext.success(jsonObject);
          return;
        } else {
          Log.d(TAG, "onRequestPermissionResult: DENIED");
          jsonObject.put("code", 2);
          jsonObject.put("description", "Permission denied");

          callbackContext.error(jsonObject);
          return;
        }
      } else {
        // An unexpected request code falls through to the shared error answer below with code 9.
        Log.d(TAG, "onRequestPermissionResult: ERROR");
        jsonObject.put("code", 9);
        jsonObject.put("description", "invalid result");
      }
    }catch(Exception e){}


    // Reached only from the code 9 branch or after a put throws, in which case the object may be
    // partly filled.
    callbackContext.error(jsonObject);
  }

  /**
   * Builds the dialog on the UI thread, since checkGeoPermission calls it from the thread pool.
   * Each way out answers the stored callback: Settings through onActivityResult once the settings
   * screen closes, and Cancel directly with the granted object passed in.
   */
  public void showSettingsAlert(final String message, final JSONObject jsonObject) {
    cordova.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cordova.getActivity());
        alertDialogBuilder.setTitle("Location settings");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            settingsCallback();
            dialog.dismiss();
          }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            callbackContext.success(jsonObject);
            dialog.dismiss();
          }
        });

        // Dismissing the dialog without a button, such as with back, is answered the same way as
        // Cancel.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            callbackContext.success(jsonObject);
          }
        });

        alertDialogBuilder.show();
      }
    });
  }

}
