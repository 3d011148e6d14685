/*
 * Maps each analytics action to the lowercase string that Instana events carry as their
 * action_performed value.
 */
package meldetec.acuity.cordova.plugins.observability;

public enum EventAction {

    SUBMIT("submit"),
    TAP("tap"),
    GESTURE("gesture"),
    OPEN_VIEW("open_view"),
    EVENT("event");

    private final String action;

    EventAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
