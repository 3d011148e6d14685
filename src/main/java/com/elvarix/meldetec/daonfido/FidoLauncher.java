/*
 * A Cordova plugin whose execute method routes JavaScript actions by name. The Request actions
 * call FidoSession.init, give the new session the UAF message and the CallbackContext, then start
 * FidoActivity or RequestPermissionsActivity for a result. The Service actions do not call init;
 * they pass the backend's reply (user name, error code, message) to the current session. A backend
 * reply therefore reaches the session opened by the most recent Request call.
 */
package com.elvarix.meldetec.daonfido;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvarix.meldetec.daonfido.model.FidoResponseData;
import com.elvarix.meldetec.daonfido.model.FidoResponseExtension;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoLauncher extends CordovaPlugin {

	private static final String TAG = "FidoLauncher";

	/**
	 * Request codes for startActivityForResult; the camera-permission flow reuses
	 * REGISTER_REQUEST.
	 */
	private static final int REGISTER_REQUEST = 1;
	private static final int AUTHENTICATION_REQUEST = 2;

	/**
	 * Compared case-insensitively with each extension id in the registration message.
	 */
	private static final String DAON_ANDROID_DEVICE_ID = "com.qualevik.D409#8201.ados.mode";
	private static final String DAON_VERIFY_STATUS = "verify";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// toString(2) pretty-prints with a two-space indent, so the whole UAF message is written
		// to the debug log.
		Log.d(TAG, "execute: " + action + " args=" + args.toString(2));

		// An unlisted action matches no case, but execute still returns true, so Cordova treats it
		// as handled and its callback is never called.
		switch (action) {

			// Initiate Daon registration flow from challenge response
			case "RequestRegistration":

				requestRegistration(args, callbackContext);
				break;

			// Initiate Daon Authentication flow from challenge response
			case "RequestAuthentication":

				requestAuthentication(args, callbackContext);
				break;

			case "RequestCameraPermissions":

				requestCameraPermissions(args, callbackContext);
				break;

			// This processes the backend response to the registration api
			case "ServiceRegistration":

				serviceRegistration(args, callbackContext);
				break;

			// This processes the backend response to the authentication api
			case "ServiceAuthentication":

				serviceAuthentication(args, callbackContext);
				break;

		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	/**
	 * Argument order: 0 user name, 1 description, 2 UAF message, 3 optional localisation object. A
	 * missing index throws JSONException out of execute, after init has already replaced the
	 * session.
	 */
	public void requestAuthentication(JSONArray args, CallbackContext callbackContext) throws JSONException {
		FidoSession.init();

		final String userName = args.getString(0);
		final String authenticateDescription = args.getString(1);

		final String uafMessage = args.getString(2);
		// Localised strings are optional
		if (!args.isNull(3)) {
			final JSONObject jsonLocStrs = args.getJSONObject(3);
			FaceLocalisationManager.getInstance().importLocalisationString(jsonLocStrs);
		}

		// The session receives the message and callback before the activity starts, so both are in
		// place when FidoActivity runs.
		FidoSession.getSession().initAuthentication(uafMessage, callbackContext);

		Intent intent = new Intent(cordova.getActivity().getApplicationContext(), FidoActivity.class);

		intent.putExtra("FIDO_OPERATION_TYPE", "FIDO_OPERATION_AUTHENTICATE");
		intent.putExtra("USER_NAME", userName);
		intent.putExtra("AUTHENTICATE_DESCRIPTION", authenticateDescription);

		// Passing this makes Cordova deliver the activity result to this plugin, tagged with
		// AUTHENTICATION_REQUEST.
		cordova.startActivityForResult(this, intent, AUTHENTICATION_REQUEST);
	}

	public void requestCameraPermissions(JSONArray args, CallbackContext callbackContext) throws JSONException {

		FidoSession.init();

		FidoSession.getSession().initRequestCameraPermissions(callbackContext);

		Intent intent = new Intent(cordova.getActivity().getApplicationContext(), RequestPermissionsActivity.class);

		cordova.startActivityForResult(this, intent, REGISTER_REQUEST);
	}

	//
	// Initiate Daon registration flow from challenge response
	//
	public void requestRegistration(JSONArray args, CallbackContext callbackContext) throws JSONException {

		FidoSession.init();

		// Argument order: 0 user name, 1 UAF message, 2 optional localisation object.
		final String userName = args.getString(0);
		final String uafMessage = args.getString(1);
		// Localised strings are optional
		if (!args.isNull(2)) {
			final JSONObject jsonLocStrs = args.getJSONObject(2);
			FaceLocalisationManager.getInstance().importLocalisationString(jsonLocStrs);
		}

		FidoSession.getSession().initRegistration(uafMessage, callbackContext);

		// The UAF message is also read as a JSON array of FidoResponseData. Only the first
		// element's header extensions decide the flow type.
		final List<FidoResponseData> listOfResponseData = new Gson().fromJson(uafMessage, new TypeToken<List<FidoResponseData>>(){}.getType());

		final FidoResponseData responseData = listOfResponseData.get(0);
		final List<FidoResponseExtension> responseExtensions = responseData.getHeader().getExts();
		String operationType = "FIDO_OPERATION_REGISTER";

		// A Daon mode extension set to "verify" switches the flow to verification
		for (FidoResponseExtension extension : responseExtensions) {

			// For example, an extension with this id and data "VERIFY" passes both
			// case-insensitive checks and selects FIDO_OPERATION_VERIFY. Any other data keeps
			// FIDO_OPERATION_REGISTER, and break ends the loop at the first match.
			if (DAON_ANDROID_DEVICE_ID.equalsIgnoreCase(extension.getId())) {

				final String daonAndroidDeviceIdData = extension.getData();
				if (DAON_VERIFY_STATUS.equalsIgnoreCase(daonAndroidDeviceIdData)) {

					operationType = "FIDO_OPERATION_VERIFY";
					break;

				}

			}

		}

		Intent intent = new Intent(cordova.getActivity().getApplicationContext(), FidoActivity.class);

		// Registration or verification flow in FidoActivity
		intent.putExtra("FIDO_OPERATION_TYPE", operationType);

		// Username for this registration request
		intent.putExtra("USER_NAME", userName);

		// Start FidoActivity
		cordova.startActivityForResult(this, intent, REGISTER_REQUEST);
	}

	//
	// This processes the backend response to the authentication api
	//
	public void serviceAuthentication(JSONArray args, CallbackContext callbackContext) throws JSONException {

		// Argument order: 0 user name, 1 int error code, 2 message; the int is boxed to Integer
		// for the session call.
		String userName = args.getString(0);
		Integer errorCode = args.getInt(1);
		String message = args.getString(2);
		// Pass the backend authentication response to the session
		FidoSession.getSession().serviceAuthenticationRequestResponse(userName, errorCode, message, callbackContext);
	}

	//
	// This processes the backend response to the registration api
	//
	public void serviceRegistration(JSONArray args, CallbackContext callbackContext) throws JSONException {

		String userName = args.getString(0);
		Integer errorCode = args.getInt(1);
		String message = args.getString(2);
		// Pass the backend registration response to the session
		FidoSession.getSession().serviceRegisterRequestResponse(userName, errorCode, message, callbackContext);
	}
}
