/*
 * Routes one reply vector to the listener that handles it. The vector must hold the Integer status
 * 16512 at index 0 and the reply JSON text at index 1. The challenge name is read with
 * PingCallback.getChallenge. Some names go to another class's static parser. The rest are parsed
 * here into a message object that is passed to the matching listener method. The result is true
 * when a known challenge name was handled. It is false for any other status, a null challenge or
 * an unknown name, and then index 1 is read only when the status matched.
 */
package com.fensatia.sdk.internal;

import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TDataCallback {

    /**
     * Index 0 must be an Integer and, when it is 16512, index 1 must be a String; a different
     * element type throws ClassCastException. The request builders in this package put 16384 at
     * index 0, so their vectors return false here.
     */
    public static boolean valueOf(onComplete responseListener,
                                    Vector responses) {
        int response = ((Integer) responses.elementAt(0)).intValue();        

        if (response != 16512) {
            return false;
        }

        java.lang.String jsonString = (java.lang.String) responses.elementAt(1);        
        // A null result means no challenge name could be taken from the text, so the reply is
        // rejected with false.
        java.lang.String challenge = PingCallback.getChallenge(jsonString);        

        if (challenge == null) {
            return false;
        }

        // Names are compared exactly and case-sensitively, and each appears once in the chain, so
        // at most one branch runs per reply.
        if (challenge.equals("handshake")) {
            SignupCallback.values(responseListener, jsonString);
        } else if (challenge.equals("auth")) {
            AuthAnswerCallback.values(responseListener, jsonString);
        } else if (challenge.equals("auth_answer")) {
            AppPinCallback.values(responseListener, jsonString);
        } else if (challenge.equals("trust_token")) {
            CallToAction.getAuthId(responseListener, jsonString);
        } else if (challenge.equals("notify")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                // The payload sits under the key given by the reply's "name" field; for
                // {"name":"n1","n1":{...}} the object under "n1" is read. A missing key throws
                // JSONException.
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                if (obj != null) {
                    getServiceForOfflineAuth notification = new getServiceForOfflineAuth();
                    // notification_type is optional and becomes "" when absent; text is required,
                    // so a reply without it ends in the RuntimeException below.
                    notification.AppMultifactor = obj.has("notification_type") ? obj.getString("notification_type") : "";
                    notification.valueOf = obj.getString("text");
                    responseListener.getAuthId(notification);
                }
            } catch (JSONException ex) {
                // Parse errors become an unchecked RuntimeException carrying only the message
                // text, so valueOf declares no checked exceptions.
                throw new RuntimeException(ex.toString());
            }
        } else if (challenge.equals("t_data")) {
                try {
                    JSONObject responseJSON = new JSONObject(jsonString);
                    JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                    if (obj != null) {
                        get payload = new get();
                        // A reply without "payload" still reaches the listener, with an empty
                        // string.
                        payload.valueOf = obj.has("payload") ? obj.getString("payload") : "";
                        responseListener.valueOf(payload);
                    }
                } catch (JSONException ex) {
                    throw new RuntimeException(ex.toString());
                }
        } else if (challenge.equals("t_data_event")) {
            getCreationTimestamp.AppMultifactor(responseListener, jsonString);
        } else if (challenge.equals("otp")) {
            SecureDataCallback.AppMultifactor(responseListener, jsonString);
        } else if (challenge.equals("signup")) {
            TransaktSDKCallback.getAuthId(responseListener, jsonString);
        } else if (challenge.equals("create_csr")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                if (obj != null) {
                    disconnect createCSR = new disconnect();
                    // create_csr_id, alias, subject and the attributes object are all required; a
                    // missing one aborts before the listener is called.
                    createCSR.values = obj.getString("create_csr_id");
                    createCSR.getAuthId = obj.getString("alias");
                    createCSR.getChallenge = obj.getString("subject");
                    JSONObject attributesJSON = obj.getJSONObject("attributes");
                    createCSR.valueOf = new disconnect.values();
                    createCSR.valueOf.AppMultifactor = attributesJSON.getString("signature_algorithm");
                    createCSR.valueOf.getAuthId = attributesJSON.getString("algorithm");
                    // key_size is read with getInt, so it must be numeric, or a string that parses
                    // as a number.
                    createCSR.valueOf.getChallenge = attributesJSON.getInt("key_size");
                    responseListener.AppMultifactor(createCSR);
                }
            } catch (JSONException ex) {
                throw new RuntimeException(ex.toString());
            }
        } else if (challenge.equals("generate_certificate")) {
            LocationPermissionCallback.getAuthId(responseListener, jsonString);
        } else if (challenge.equals("store_certificate")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                if (obj != null) {
                    getPushMessageService storeCertificate = new getPushMessageService();
                    storeCertificate.AppMultifactor = obj.getString("store_certificate_id");
                    storeCertificate.getAuthId = obj.getString("alias");
                    storeCertificate.values = obj.getString("certificate");
                    responseListener.valueOf(storeCertificate);
                }
            } catch (JSONException ex) {
                throw new RuntimeException(ex.toString());
            }
        } else if (challenge.equals("store_certificate_status")) {
            onReady.values(responseListener, jsonString);
        } else if (challenge.equals("check_certificate")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                if (obj != null) {
                    getUserResponse checkCertificate = new getUserResponse();
                    checkCertificate.getAuthId = obj.getString("check_certificate_id");
                    checkCertificate.values = obj.getString("hash");
                    JSONArray aliasesJSON = obj.getJSONArray("aliases");
                    // The array is sized to the JSON array and filled in the same order; an empty
                    // "aliases" gives a zero-length array, not null.
                    checkCertificate.getChallenge = new java.lang.String[aliasesJSON.length()];
                    for (int i = 0; i < aliasesJSON.length(); ++i) {
                        checkCertificate.getChallenge[i] = aliasesJSON.getString(i);
                    }
                    responseListener.getAuthId(checkCertificate);
                }
            } catch (JSONException ex) {
                throw new RuntimeException(ex.toString());
            }
        } else if (challenge.equals("check_certificate_status")) {
            ConnectCallback.valueOf(responseListener, jsonString);
        } else if (challenge.equals("cert_fingerprint")) {
            AppMultifactorCallback.AppMultifactor(responseListener, jsonString);
        } else if (challenge.equals("cert_pins")) {
            TrustTokenCallback.AppMultifactor(responseListener, jsonString);
        } else if (challenge.equals("context")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name")); 
                // jwt_header is kept as its JSON text rather than as an object; context_id,
                // tsg_timestamp and ttl_seconds are required.
                java.lang.String jwt_header = obj.getJSONObject("jwt_header").toString();
                java.lang.String context_id = obj.getString("context_id");
                long tsg_timestamp = obj.getLong("tsg_timestamp");
                long ttl_seconds = obj.getLong("ttl_seconds");

                Map<java.lang.String, Map<java.lang.String, java.lang.String>> queries_handset = null, queries_sg = null;
                // A combined "queries" object takes precedence and leaves queries_sg null.
                // Otherwise optJSONObject returns null for each absent key, and that null is
                // passed on to onFallbackSuccess.getAuthId.
                if (obj.has("queries")) {
                    queries_handset = onFallbackSuccess.getAuthId(obj.getJSONObject("queries"));
                } else {
                    queries_handset = onFallbackSuccess.getAuthId(obj.optJSONObject("queries_handset"));
                    queries_sg = onFallbackSuccess.getAuthId(obj.optJSONObject("queries_sg"));
                }

                responseListener.getChallenge(new getMeasuredState(jwt_header, context_id, 
                    tsg_timestamp, ttl_seconds, queries_handset, queries_sg));
            } catch (JSONException e) {
                // Unlike the other branches, this one keeps the JSONException as the cause.
                throw new RuntimeException(e.getMessage(), e);
            }
        } else if (challenge.equals("context_answer")) {
            onCancelled.getAuthId(responseListener, jsonString);
        } else if (challenge.equals("service_seed")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                if (obj != null) {
                    processOfflineAuthAnswer serviceSeed = new processOfflineAuthAnswer();
                    // The seed text is converted with getMaxLength.valueOf before it is stored.
                    serviceSeed.valueOf = getMaxLength.valueOf(obj.getString("seed"));
                    responseListener.AppMultifactor(serviceSeed);
                }
            } catch (JSONException ex) {
                throw new RuntimeException(ex.toString());
            }
        } else if (challenge.equals("forward_sync")) {
            try {
                JSONObject responseJSON = new JSONObject(jsonString);
                JSONObject obj = responseJSON.getJSONObject(responseJSON.getString("name"));
                if (obj != null) {
                    java.lang.String protobuf = obj.getString("protobuf");
                    responseListener.values(new setAutoHandwritingEnabled(protobuf));
                }
            } catch (JSONException ex) {
                // This branch wraps parse errors in OtpCallback instead of RuntimeException. That
                // type must be unchecked, since valueOf declares no throws clause.
                throw new OtpCallback(ex.toString());
            }
        } else {
            return false;
        }

        // True is returned for every matched name, including when a branch delegated elsewhere or
        // called no listener method.
        return true;
    }
}
