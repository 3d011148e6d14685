/*
 * Starts one call to action for one JavaScript request. It looks up the service by id, asks the
 * service for its call-to-action service, finds the entry with the requested id and asks the SDK
 * to initiate it. Each step is asynchronous and continues inside the previous step's callback.
 * Every path ends in one reply to the stored context: a callToAction object with serviceId on
 * success, or the error JSON otherwise. Both go through callbackContext.success, so JavaScript
 * tells them apart by the "error" key.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.Transakt;
import com.fensatia.sdk.callstoaction.CallToAction;
import com.fensatia.sdk.callstoaction.CallToActionService;
import com.fensatia.sdk.callstoaction.CallToActionServiceCallback;
import com.fensatia.sdk.callstoaction.InitiateCallToActionCallback;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

class PluginCallToActionInitiator {

    private final Transakt sdk;
    /**
     * Bound at construction, so an instance serves a single request.
     */
    private final CallbackContext callbackContext;

    PluginCallToActionInitiator(Transakt sdk, CallbackContext callbackContext) {
        this.sdk = sdk;
        this.callbackContext = callbackContext;
    }

    void initiate(final String serviceId, final String callToActionId) {
        Service service = sdk.getService(serviceId);
        service.getCallToActionService(new CallToActionServiceCallback() {
            @Override
            public void onSuccess(Service service, CallToActionService callToActionService) {
                CallToAction callToAction = findCallToAction(callToActionService, callToActionId);
                if (callToAction == null) {
                    // The requested id is not among the service's calls to action, so the reply is
                    // CALL_TO_ACTION_INVALID with the service id.
                    sendOnError(service, com.fensatia.sdk.Error.CALL_TO_ACTION_INVALID);
                } else {
                    initiateCallToAction(callToAction);
                }
            }

            @Override
            public void onError(Service service, com.fensatia.sdk.Error error) {
                sendOnError(service, error);
            }
        });
    }

    private void initiateCallToAction(CallToAction callToAction) {
        sdk.initiateCallToAction(callToAction, new InitiateCallToActionCallback() {
            @Override
            public void onSuccess(Service service, CallToAction callToAction) {
                sendOnSuccess(service, callToAction);
            }

            @Override
            public void onError(Service service, com.fensatia.sdk.Error error, CallToAction callToAction) {
                sendOnError(service, error);
            }
        });
    }

    private CallToAction findCallToAction(CallToActionService callToActionService, String callToActionId) {
        CallToAction resultCallToAction = null;
        // The loop does not stop at a match, so with duplicate ids the last one wins; if nothing
        // matches, null is returned.
        for (CallToAction callToAction : callToActionService.getCallsToAction()) {
            if (callToAction.getId().equals(callToActionId)) {
                resultCallToAction = callToAction;
            }
        }
        return resultCallToAction;
    }

    private void sendOnSuccess(Service service, CallToAction callToAction) {
        JSONObject object = JsonHelper.json(Entry.get("callToAction",
                CallToActionJsonConverter.convertCallToAction(callToAction)),
                Entry.get("serviceId", service.getServiceId()));
        // No keepCallback is set here, so success closes the JavaScript call.
        callbackContext.success(object);
    }

    private void sendOnError(Service service, com.fensatia.sdk.Error error) {
        JSONObject object = ErrorJsonConverter.convertError(service, error);
        callbackContext.success(object);
    }
}
