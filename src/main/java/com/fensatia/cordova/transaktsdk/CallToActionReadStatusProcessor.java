/*
 * Handles read-status requests for calls to action held by an SDK CallToActionService and answers
 * each through the Cordova callback. Single-item requests first find the item by id with a linear
 * scan, and a miss ends the call with an error object carrying the service id. Changes go through
 * the service, and the item or list is then fetched again, so the reply shows what the service
 * reports after the change. Successes reply with the converted item or list plus the service id.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.callstoaction.CallToAction;
import com.fensatia.sdk.callstoaction.CallToActionService;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class CallToActionReadStatusProcessor {
    void markCallToActionAsRead(CallbackContext callbackContext, Service service, CallToActionService sdkCallToActionService, String callToActionId) {
        CallToAction callToAction = getCallToActionWithId(sdkCallToActionService, callToActionId);
        if (callToAction == null) {
            sendErrorMessage(service, callbackContext);
            return;
        }
        sdkCallToActionService.markAsRead(callToAction);
        // The lookup repeats after the change instead of reusing the earlier object; if the item
        // is no longer listed, an error is sent even though markAsRead already ran.
        callToAction = getCallToActionWithId(sdkCallToActionService, callToActionId);
        if (callToAction == null) {
            sendErrorMessage(service, callbackContext);
            return;
        }
        JSONObject response = JsonHelper.json(
                Entry.get("callToAction", CallToActionJsonConverter.convertCallToAction(callToAction)),
                Entry.get("serviceId", service.getServiceId()));
        callbackContext.success(response);
    }

    void markCallToActionAsUnread(CallbackContext callbackContext, Service service, CallToActionService sdkCallToActionService, String callToActionId) {
        CallToAction callToAction = getCallToActionWithId(sdkCallToActionService, callToActionId);
        if (callToAction == null) {
            sendErrorMessage(service, callbackContext);
            return;
        }
        sdkCallToActionService.markAsUnread(callToAction);
        // Same re-lookup as in markCallToActionAsRead, after markAsUnread has already run.
        callToAction = getCallToActionWithId(sdkCallToActionService, callToActionId);
        if (callToAction == null) {
            sendErrorMessage(service, callbackContext);
            return;
        }
        JSONObject response = JsonHelper.json(
                Entry.get("callToAction", CallToActionJsonConverter.convertCallToAction(callToAction)),
                Entry.get("serviceId", service.getServiceId()));
        callbackContext.success(response);
    }

    void markAllCallsToActionAsUnread(CallbackContext callbackContext, Service service, CallToActionService sdkCallToActionService) {
        // The list is read once to be marked and again for the reply, so the reply carries the
        // statuses after marking.
        sdkCallToActionService.markAllAsUnread(sdkCallToActionService.getCallsToAction());
        JSONObject response = JsonHelper.json(
                Entry.get("callsToAction", CallToActionJsonConverter.convertCallsToAction(sdkCallToActionService.getCallsToAction())),
                Entry.get("serviceId", service.getServiceId()));
        callbackContext.success(response);
    }

    public void markAllCallsToActionAsRead(CallbackContext callbackContext, Service service, CallToActionService sdkCallToActionService) {
        sdkCallToActionService.markAllAsRead(sdkCallToActionService.getCallsToAction());
        JSONObject response = JsonHelper.json(
                Entry.get("callsToAction", CallToActionJsonConverter.convertCallsToAction(sdkCallToActionService.getCallsToAction())),
                Entry.get("serviceId", service.getServiceId()));
        callbackContext.success(response);
    }

    /**
     * Changes nothing and only reports the current state of one item.
     */
    public void getCallToActionMessageStatus(CallbackContext callbackContext, Service service, CallToActionService sdkCallToActionService, String callToActionId) {
        CallToAction callToAction = getCallToActionWithId(sdkCallToActionService, callToActionId);
        if (callToAction == null) {
            sendErrorMessage(service, callbackContext);
            return;
        }
        JSONObject response = JsonHelper.json(
                Entry.get("callToAction", CallToActionJsonConverter.convertCallToAction(callToAction)),
                Entry.get("serviceId", service.getServiceId()));
        callbackContext.success(response);
    }

    /**
     * Used for every miss, before or after a change, so one message covers both cases.
     */
    private void sendErrorMessage(Service service, CallbackContext callbackContext) {
        callbackContext.error(JsonHelper.json(Entry.get("error", "Call to action not found"),
                Entry.get("error_description", "Call to action not found"),
                Entry.get("serviceId", service.getServiceId())));
    }

    private CallToAction getCallToActionWithId(CallToActionService sdkCallToActionService, String callToActionId) {
        for (CallToAction callToAction : sdkCallToActionService.getCallsToAction()) {
            // The first item whose id equals the argument is returned; null when none matches.
            if (callToAction.getId().equals(callToActionId)) {
                return callToAction;
            }
        }
        return null;
    }
}
