/*
 * Builds an outgoing "auth" request and turns JSON replies into TextBox objects.
 * getAuthId(apiVersion, authRequest) puts the request's values under "auth_id" and has
 * PingCallback.AppMultifactor wrap it. It returns the result beside the constant 16384 in a
 * Vector. values(...) checks a reply with the inherited valueOf and either parses it through
 * getAuthId(String) or hands the inherited AppMultifactor result to the callback. Parsing descends
 * into nested data and, for auth_type "auth", into parseAuthAttributes; every JSONException is
 * rethrown as a RuntimeException carrying only its text.
 */
package com.fensatia.sdk.internal;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthAnswerCallback extends PingCallback {
	private static final CertificatePinnerCallback API_VERSION = new CertificatePinnerCallback("1.0");

	/**
	 * The returned Vector always holds two elements in this order: the Integer 16384, then the
	 * response JSON text.
	 */
	public static Vector getAuthId(CertificatePinnerCallback apiVersion, getConstraints authRequest) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("auth_id", authRequest.values);
			
			JSONObject response = PingCallback.AppMultifactor("auth", apiVersion.toString(), "auth", payload);

			Vector wrapped = new Vector();
			wrapped.addElement(16384);
			wrapped.addElement(response.toString());
			return wrapped;
		} catch (JSONException e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * Only a reply for which valueOf returns true reaches the parser; a malformed reply of that
	 * kind throws RuntimeException instead of reaching the callback.
	 */
	static void values(onComplete authCallback, java.lang.String responseJson) {
		try {
			if (valueOf(responseJson)) {
				authCallback.valueOf(getAuthId(responseJson));
			} else {
				authCallback.getAuthId(AppMultifactor(responseJson));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static TextBox getAuthId(java.lang.String json) {
		try {
			JSONObject authRequestResponse = new JSONObject(json);
			// The reply's "name" string names the key of the real object, so
			// {"name":"x","x":{"data":{...}}} continues with the object under "x". That inner
			// object's text, not the whole reply, ends up in getText.
			authRequestResponse = authRequestResponse.getJSONObject(authRequestResponse.getString("name"));
			
			JSONObject data = authRequestResponse.getJSONObject("data");
			TextBox authResponse = new TextBox();
			// A missing auth_type, auth_id, subject_id or timestamp throws; auth_category alone is
			// optional and becomes an empty string when absent.
			authResponse.AppMultifactor = data.getString("auth_type");
			authResponse.getAuthId = data.getString("auth_id");
			authResponse.getChallenge = data.optString("auth_category");
			authResponse.valueOf = data.getString("subject_id");
			authResponse.values = data.getLong("timestamp");
			// getId is filled only for auth_type "auth" and otherwise keeps its default.
			if (authResponse.AppMultifactor.equals("auth")) {
				authResponse.getId = parseAuthAttributes(data);
			}
			authResponse.getText = authRequestResponse.toString();
			return authResponse;
		} catch (JSONException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * auth_attributes, its buttons array and each button's flags array are required. text_boxes,
	 * value_pairs and multifactor are optional and leave their fields untouched when absent.
	 */
	private static getMinSize parseAuthAttributes(JSONObject data) {
		try {
			JSONObject obj = data.getJSONObject("auth_attributes");
			getMinSize attributes = new getMinSize();
			attributes.getChallenge = obj.optString("text");
			attributes.AppMultifactor = obj.optString("title");
			attributes.values = obj.optString("certificate_alias");
			
			JSONArray buttonList = obj.getJSONArray("buttons");
			getMaxSize[] buttons = new getMaxSize[buttonList.length()];
			for (int j = 0; j < buttons.length; j++) {
				JSONObject button = buttonList.getJSONObject(j);
				getMaxSize b = new getMaxSize();
				b.valueOf = button.optString("label");
				b.AppMultifactor = button.optString("role");

				JSONArray flagList = button.getJSONArray("flags");
				java.lang.String[] flags = new java.lang.String[flagList.length()];
				for (int k = 0; k < flags.length; k++) {
					flags[k] = flagList.getString(k);
				}
				b.getChallenge = flags;

				buttons[j] = b;
			}
			attributes.getAuthId = buttons;
			
			JSONArray textBoxList = obj.optJSONArray("text_boxes");
			if (textBoxList != null) {
				setLogger[] textBoxes = new setLogger[textBoxList.length()];
				for (int j = 0; j < textBoxes.length; j++) {
					JSONObject textBox = textBoxList.getJSONObject(j);
					setLogger tbs = new setLogger();
					tbs.AppMultifactor = textBox.optString("label");
					tbs.getChallenge = textBox.optString("text");
					// An absent max_size means no upper bound (Integer.MAX_VALUE); absent min_size
					// and constraints become 0.
					tbs.getAuthId = textBox.optInt("max_size", Integer.MAX_VALUE);
					tbs.values = textBox.optInt("min_size");
					tbs.valueOf = textBox.optInt("constraints");
					
					textBoxes[j] = tbs;
				}
				attributes.valueOf = textBoxes;
			}

			JSONArray valuePairList = obj.optJSONArray("value_pairs");
			if (valuePairList != null) {
				setRegisterListener[] valuePairs = new setRegisterListener[valuePairList.length()];
				for (int j = 0; j < valuePairs.length; j++) {
					JSONObject valuePair = valuePairList.getJSONObject(j);
					setRegisterListener vp = new setRegisterListener();
					vp.AppMultifactor = valuePair.optString("name");
					vp.valueOf = valuePair.optString("value");

					valuePairs[j] = vp;
				}
				attributes.getText = valuePairs;
			}
			
			// Each of the three sub-objects is set on multifactor only when present; absent
			// booleans read as false and absent lengths as 0.
			JSONObject all = obj.optJSONObject("multifactor");
			if (all != null) {
				sendAuthAnswer multifactor = new sendAuthAnswer();

				JSONObject androidFingerprint = all.optJSONObject("android_fingerprint");
				if (androidFingerprint != null) {
					sendAuthAnswer.values fingerprint = new sendAuthAnswer.values();
					fingerprint.getChallenge = androidFingerprint.optBoolean("try_suppress_transakt_popup");

					multifactor.getAuthId = fingerprint;
				}
				JSONObject appMultifactor = all.optJSONObject("app_multifactor");
				if (appMultifactor != null) {
					sendAuthAnswer.valueOf options = new sendAuthAnswer.valueOf();
					options.getChallenge = appMultifactor.optString("challenge");
					
					multifactor.values = options;					
				}
				JSONObject appPin = all.optJSONObject("app_pin");
				if (appPin != null) {
					sendAuthAnswer.AppMultifactor appPinOptions = new sendAuthAnswer.AppMultifactor();
					appPinOptions.values = appPin.optBoolean("try_suppress_transakt_popup");
					appPinOptions.valueOf = appPin.optBoolean("allow_app_pin_enrolment");
					appPinOptions.getAuthId = appPin.optBoolean("pin_sdk_locked");
					appPinOptions.getChallenge = appPin.optInt("max_length");
					appPinOptions.AppMultifactor = appPin.optInt("min_length");

					multifactor.AppMultifactor = appPinOptions;
				}
				
				attributes.getCategory = multifactor;				
			}
			
			return attributes;
		} catch (JSONException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
