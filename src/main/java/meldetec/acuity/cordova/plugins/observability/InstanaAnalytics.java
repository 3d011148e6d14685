/*
 * Turns an InstanaEvent into an Instana CustomEvent and reports it, after setting Instana's
 * current view to the event's screen. The four typed report methods only choose an action string
 * from EventAction and delegate to reportEvent, so every event gets the same metadata layout.
 */
package meldetec.acuity.cordova.plugins.observability;

import meldetec.acuity.cordova.plugins.observability.model.InstanaEvent;

import com.instana.android.CustomEvent;
import com.instana.android.Instana;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InstanaAnalytics {

    public static void reportEvent(String action, InstanaEvent event) {
        Instana.setView(event.getScreenName());
        CustomEvent customEvent;
        customEvent = new CustomEvent(event.getEventName());

        Map<String, String> eventMeta = new HashMap<>();
        eventMeta.put("action_performed", action);
        eventMeta.put("screen_name", event.getScreenName());
        eventMeta.put("feature", event.getFeature());
        eventMeta.put("category", event.getCategory());
        eventMeta.put("event_name", event.getEventName());
        eventMeta.put("event_trace_id", event.getBackendTracingID());

        customEvent.setStartTime(event.getTimestamp());
        // The duration is read as milliseconds, and the start time is passed through unconverted.
        customEvent.setDuration(event.getDuration(), TimeUnit.MILLISECONDS);
        customEvent.setBackendTracingID(event.getBackendTracingID());
        customEvent.setViewName(event.getScreenName());
        String error = event.getError();
        // A null or empty error leaves the event without an error. Otherwise the text is wrapped
        // in a plain Throwable.
        if (error != null && !error.isEmpty()) {
            customEvent.setError(new Throwable(error));
        }
        customEvent.setMeta(eventMeta);

        Instana.reportEvent(customEvent);
    }

    public static void reportGestureEvent(InstanaEvent event) {
        InstanaAnalytics.reportEvent(EventAction.GESTURE.getAction(), event);
    }

    public static void reportOpenViewEvent(InstanaEvent event) {
        InstanaAnalytics.reportEvent(EventAction.OPEN_VIEW.getAction(), event);
    }

    public static void reportSubmitEvent(InstanaEvent event) {
        InstanaAnalytics.reportEvent(EventAction.SUBMIT.getAction(), event);
    }

    public static void reportTapEvent(InstanaEvent event) {
        InstanaAnalytics.reportEvent(EventAction.TAP.getAction(), event);
    }
}
