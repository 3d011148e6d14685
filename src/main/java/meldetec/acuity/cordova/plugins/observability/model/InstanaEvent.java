/*
 * Holds one analytics event as eight values that are set once in the constructor and read back
 * through getters. There are no setters, so an instance never changes after it is built. Nothing
 * is checked, so any of the String values may be null.
 */
package meldetec.acuity.cordova.plugins.observability.model;

/**
 * One analytics event as the web side and the native screens describe it; InstanaAnalytics turns it
 * into an Instana custom event.
 */
public class InstanaEvent {

    private final String eventName;
    private final String screenName;
    private final String feature;
    private final String category;
    private final long timestamp;
    private final long duration;
    private final String backendTracingID;
    private final String error;

    /**
     * Stores each argument as given. timestamp and duration are both long and sit next to each
     * other, so swapped arguments would still compile; callers must keep this order.
     */
    public InstanaEvent(String eventName, String screenName, String feature, String category, long timestamp,
                        long duration, String backendTracingID, String error) {
        this.eventName = eventName;
        this.screenName = screenName;
        this.feature = feature;
        this.category = category;
        this.timestamp = timestamp;
        this.duration = duration;
        this.backendTracingID = backendTracingID;
        this.error = error;
    }

    public String getEventName() {
        return eventName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getFeature() {
        return feature;
    }

    public String getCategory() {
        return category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public String getBackendTracingID() {
        return backendTracingID;
    }

    public String getError() {
        return error;
    }
}
