/*
 * Builds the JSON for an OTP request and parses the JSON of the reply. getChallenge wraps the
 * device time and client id into a request and pairs it with the number 16384 in a Vector.
 * AppMultifactor reads the object named by the reply's "name" key into an addListener and hands it
 * to the completion callback. Both methods turn a JSONException into a RuntimeException carrying
 * its text.
 */
package com.fensatia.sdk.internal;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecureDataCallback extends PingCallback {
    private static final CertificatePinnerCallback VERSION = new CertificatePinnerCallback("1.0");

    public static Vector getChallenge(CertificatePinnerCallback clientId, TransaktSDK sdk) {
        try {
            JSONObject deviceJsonData = new JSONObject();
            deviceJsonData.put("device_unix_time", sdk.valueOf);

            JSONObject json = PingCallback.AppMultifactor("otp", clientId.toString(), "otp", deviceJsonData);
            Vector result = new Vector();
            // Element order matters here: index 0 holds the Integer 16384 and index 1 the JSON
            // text.
            result.addElement(16384);
            result.addElement(json.toString());
            return result;
        } catch (JSONException jex) {
            throw new RuntimeException(jex.toString());
        }
    }

    static void AppMultifactor(onComplete completion, java.lang.String data) {
        try {
            JSONObject json = new JSONObject(data);
            // The top-level "name" value names the nested object that holds the OTP fields. A
            // missing key throws JSONException, which is rethrown as a RuntimeException.
            json = json.getJSONObject(json.getString("name"));

            addListener otp = new addListener();
            otp.values = getMaxLength.valueOf(json.getString("seed"));
            otp.getAuthId = PinConstraints.AppMultifactor(0L);
            otp.AppMultifactor = json.getBoolean("pin_enabled");
            otp.valueOf = json.getLong("pin_timeout") * 1000; // Seconds to milliseconds
            otp.getChallenge = json.getString("display_name");
            // The cast keeps only the low 8 bits, so a length above 127 wraps to a negative byte.
            otp.Auth = (byte) json.getInt("length");
            otp.getTitle = json.getInt("constraints");

            // Converted from seconds to milliseconds like pin_timeout; for example, 30 becomes
            // 30000.
            otp.getText = json.getLong("ttl") * 1000;
            otp.getCategory = json.getInt("otp_type");
            // time_step is optional and defaults to 0
            otp.getId = json.has("time_step") ? json.getInt("time_step") : 0;

            // Records the epoch milliseconds at the moment of parsing.
            otp.getNameValues = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

            completion.getChallenge(otp);
        } catch (JSONException jex) {
            throw new RuntimeException(jex.toString());
        }
    }

}
