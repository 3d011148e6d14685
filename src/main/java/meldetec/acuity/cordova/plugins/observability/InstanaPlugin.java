/*
 * Cordova entry point that turns a JavaScript call's argument array into an InstanaEvent and
 * reports it through InstanaAnalytics, under the action the call names. Generic event calls may
 * send one extra leading argument holding their own action name. That argument is removed before
 * the fixed eight-field layout is parsed.
 */
package meldetec.acuity.cordova.plugins.observability;

import meldetec.acuity.cordova.plugins.observability.model.InstanaEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InstanaPlugin extends CordovaPlugin {

    /**
     * The text form a JSON null takes when it is read as a string. getValueOrDefault treats it
     * like a missing value.
     */
    private static final String NULL_VALUE  = "null";

    /**
     * Reads positions 0 to 7 in a fixed order: event name, screen, feature, category, start
     * timestamp, duration, tracing ID and error. Any string that is null or "null" becomes empty.
     */
    private InstanaEvent getInstanaEventFromArgs(JSONArray args) throws JSONException {
        String eventAction = this.getValueOrDefault(args.getString(0),     "");
        String screenName = this.getValueOrDefault(args.getString(1),      "");
        String feature = this.getValueOrDefault(args.getString(2),         "");
        String category = this.getValueOrDefault(args.getString(3),        "");
        long timestamp = this.getValueOrDefault(args.getLong(4),           0L);
        long duration = this.getValueOrDefault(args.getLong(5),            0L);
        String backendTracingID = this.getValueOrDefault(args.getString(6),"");
        String error = this.getValueOrDefault(args.getString(7),           "");

        return new InstanaEvent(eventAction, screenName, feature, category, timestamp, duration, backendTracingID, error);
    }

    private <T> T getValueOrDefault(T value, T defaultValue) {
        return value == null || NULL_VALUE.equals(value) ? defaultValue : value;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // With 9 args the first one is the action name reported for generic events
        String instanaType = (args.length() == 9) ? String.valueOf(args.remove(0)) : null;
        InstanaEvent event = this.getInstanaEventFromArgs(args);
        // The Cordova action name is upper-cased to find the constant, so "open_view" becomes
        // OPEN_VIEW.
        EventAction eventAction = EventAction.valueOf(action.toUpperCase());

        switch (eventAction) {
            case SUBMIT:
                InstanaAnalytics.reportSubmitEvent(event);
                return true;
            case TAP:
                InstanaAnalytics.reportTapEvent(event);
                return true;
            case GESTURE:
                InstanaAnalytics.reportGestureEvent(event);
                return true;
            case OPEN_VIEW:
                InstanaAnalytics.reportOpenViewEvent(event);
                return true;
            case EVENT:
                // Falls back to "undefined_action" in two cases. One is when only eight arguments
                // were sent. The other is when the extra argument was JSON null, because
                // String.valueOf turns that into "null".
                InstanaAnalytics.reportEvent(this.getValueOrDefault(instanaType, "undefined_action"),
                        event);
                return true;
            default:
                return false;
        }
    }
}
