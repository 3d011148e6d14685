// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): what a connection change came from.
package com.fensatia.sdk;

public class ConnectionContext {
    public enum Action { CONNECTING, DISCONNECTING }

    public enum Event { CONNECT_CALLED, DISCONNECT_CALLED }

    private final Action action;
    private final Event event;

    public ConnectionContext(Action action, Event event) {
        this.action = action;
        this.event = event;
    }

    public Action getAction() {
        return action;
    }

    public Event getEvent() {
        return event;
    }
}
