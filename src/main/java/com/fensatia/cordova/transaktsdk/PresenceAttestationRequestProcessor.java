/*
 * Runs a presence attestation request for one service and reports the outcome to a JavaScript
 * callback. The request is read from the argument array as an object with a descriptor string and
 * a Base64 byteRepresentation, which is decoded into an AttestationRequest. The service is looked
 * up by id through TransaktSdkWrapper, and its AttestationService receives the request with a
 * callback that finishes the JavaScript call. Every outcome, including a malformed payload, is
 * delivered through success; errors carry error and error_description keys.
 */
package com.fensatia.cordova.transaktsdk;

import static com.fensatia.cordova.transaktsdk.JsonHelper.json;
import static com.fensatia.cordova.transaktsdk.StringConstants.*;

import android.util.Base64;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.attestation.AttestationCallback;
import com.fensatia.sdk.attestation.AttestationRequest;
import com.fensatia.sdk.attestation.AttestationService;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PresenceAttestationRequestProcessor {

    /**
     * The request object is the second element of the argument array; this class does not read the
     * first element.
     */
    private static final int ATTESTATION_REQUEST_INDEX = 1;

    private final TransaktSdkWrapper transaktSdkWrapper;

    PresenceAttestationRequestProcessor(TransaktSdkWrapper transaktSdkWrapper) {
        this.transaktSdkWrapper = transaktSdkWrapper;
    }

    void handlePresenceAttestationRequest(CallbackContext callbackContext, String serviceId, JSONArray jsonArray) {
        try {
            AttestationRequest attestationRequest = buildAttestationRequest(jsonArray);
            AttestationCallback attestationCallback = getAttestationCallback(callbackContext);
            // Parsing runs before the service lookup, so a malformed payload is answered without
            // reaching the SDK.
            getAttestationService(serviceId).presenceAttestationRequest(attestationRequest, attestationCallback);
        } catch (JSONException e) {
            sendErrorResult(callbackContext, com.fensatia.sdk.Error.MALFORMED_PAYLOAD);
        }
    }

    private AttestationRequest buildAttestationRequest(JSONArray jsonArray) throws JSONException {
        JSONObject attestationRequestJsonObject = jsonArray.getJSONObject(ATTESTATION_REQUEST_INDEX);
        String descriptor = attestationRequestJsonObject.getString(DESCRIPTOR);
        byte[] byteRepresentation;
        try {
            // Base64.decode throws IllegalArgumentException on invalid input; rethrowing it as
            // JSONException sends bad Base64 to the same MALFORMED_PAYLOAD reply as a missing
            // field.
            byteRepresentation = Base64.decode(attestationRequestJsonObject.getString(BYTE_REPRESENTATION), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        return new AttestationRequest(byteRepresentation, descriptor);
    }

    private AttestationService getAttestationService(String serviceId) {
        return transaktSdkWrapper.getSdk().getService(serviceId).getAttestationService();
    }

    private void sendErrorResult(CallbackContext callbackContext, com.fensatia.sdk.Error error) {
        callbackContext.success(json(
                Entry.get(ERROR, error.name()),
                Entry.get(ERROR_DESCRIPTION, error.toString())
        ));
    }

    private AttestationCallback getAttestationCallback(CallbackContext callbackContext) {
        return new AttestationCallback() {
            @Override
            public void onSuccess(Service service) {
                // A successful attestation replies with only the serviceId.
                JSONObject jsonObject = json(Entry.get(SERVICE_ID, service.getServiceId()));
                callbackContext.success(jsonObject);
            }

            @Override
            public void onError(Service service, com.fensatia.sdk.Error error) {
                sendErrorResult(callbackContext, error);
            }
        };
    }
}
