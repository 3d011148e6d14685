/*
 * valueOf builds the outgoing "signup" JSON with the signup code and, in some cases, a credential.
 * It returns a vector holding 16384 and the text wrapped by the inherited AppMultifactor helper.
 * getAuthId handles a "signup" reply routed from TDataCallback. It checks that the named payload
 * object exists and then calls the listener's Auth().
 */
package com.fensatia.sdk.internal;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/* Send a new sign-up request
 */
public final class TransaktSDKCallback extends PingCallback {
    /**
     * This is the minimum context version that must be supported before a credential may be
     * included.
     */
    private final static CertificatePinnerCallback version = new CertificatePinnerCallback("1.5");

    public static Vector valueOf(CertificatePinnerCallback ctx, 
                                        initiateCallToAction message) throws AttestationService {
        try {
            // Create json object post string
            JSONObject object = new JSONObject();
            object.put("signup_code", message.AppMultifactor);
            // When setTooltipText.getAuthId returns false for the credential, the credential is
            // sent. In that case a context below version 1.5 throws AttestationService and no
            // vector is returned.
            if (!setTooltipText.getAuthId((CharSequence) message.getAuthId)) {
                if (ctx.valueOf(version)) {
                    object.put("credential", message.getAuthId);
                } else {
                    throw new AttestationService();
                }
            }
            
            JSONObject responseObject = AppMultifactor("signup", ctx.toString(), "signup", object);
            Vector responses = new Vector();
            // The layout matches the request vectors used elsewhere: an autoboxed Integer status
            // at index 0 and the JSON text at index 1.
            responses.addElement(16384);
            responses.addElement(responseObject.toString());
            return responses;
        } catch (JSONException e) {
            throw new RuntimeException(e.toString());
        }
    }

    static void getAuthId(onComplete responseListener, 
                                    java.lang.String jsonString) {
        try {
            JSONObject responseJSON = new JSONObject(jsonString);
            JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
            if (obj != null) {
                responseListener.Auth();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
