/*
 * Builds and reads JSON messages. AppMultifactor makes an envelope with name, protocol_version and
 * one payload under a key the caller picks. valueOf builds that envelope and adds a status block.
 * The other methods each parse one field back out of a JSON string. Every JSONException is
 * rethrown as an unchecked RuntimeException carrying only the exception's text.
 */
package com.fensatia.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class AttestationRequest
{
    public static JSONObject AppMultifactor(final java.lang.String s, final java.lang.String s2, final java.lang.String s3, final JSONObject jsonObject) {
        try {
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("name", s);
            jsonObject2.put("protocol_version", s2);
            // s3 is the payload key; if it is "name" or "protocol_version", the payload replaces
            // that field.
            jsonObject2.put(s3, jsonObject);
            return jsonObject2;
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public static JSONObject valueOf(final java.lang.String s, final java.lang.String s2, final java.lang.String s3, final JSONObject jsonObject, final getPushConfigService status) {
        try {
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("code", status.getAuthId);
            // Only code 0 counts as success; any other code, negative ones included, marks failure
            // and adds the status message.
            if (status.getAuthId == 0) {
                jsonObject2.put("result", "success");
            }
            else {
                jsonObject2.put("result", "failure");
                jsonObject2.put("message", status.valueOf);
            }
            final JSONObject request = AppMultifactor(s, s2, s3, jsonObject);
            request.put("status", jsonObject2);
            return request;
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public static java.lang.String getChallenge(final java.lang.String s) {
        try {
            return new JSONObject(s).getString("name");
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public static CertificatePinnerCallback values(final java.lang.String s) {
        try {
            return new CertificatePinnerCallback(new JSONObject(s).getString("protocol_version"));
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public static boolean valueOf(final java.lang.String s) {
        try {
            // Only an exact, case-sensitive "success" returns true; a missing receipt object or
            // result field throws rather than returning false.
            return new JSONObject(s).getJSONObject("receipt").getString("result").equals("success");
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex.toString());
        }
    }
}
