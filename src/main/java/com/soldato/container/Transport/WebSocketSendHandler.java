package com.soldato.container.Transport;

/**
 * An interface that handles delivery information for the given {@link WebSocketWrapper}
 */
public interface WebSocketSendHandler {
    /**
     * A callback that informs about message delivery success
     */
    void onComplete();

    /**
     * A callback that informs about a message delivery failure
     */
    void onError(Exception exception);
}
