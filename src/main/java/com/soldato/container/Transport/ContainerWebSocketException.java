package com.soldato.container.Transport;

/**
 * An exception with its {@link ContainerWebSocketErrorCode} while using the {@link WebSocketWrapperImpl}
 */
public class ContainerWebSocketException extends Exception {

    /**
     * The error codes that could be raised by the web socket wrapper {@link com.soldato.container.Transport.WebSocketWrapper}
     *
     * @see WebSocketWrapperImpl
     */
    public enum ContainerWebSocketErrorCode {
        /**
         * An error that occurred while establishing a web socket connection
         */
        CONNECTION_ERROR,
        /**
         * An error that occurred while sending a message
         */
        SEND_MESSAGE_ERROR,
        /**
         * An error that occurred while receiving a message
         */
        RECEIVE_MESSAGE_ERROR,
    }

    /**
     * Category of the failure, fixed at construction.
     */
    private ContainerWebSocketErrorCode code;

    /**
     * Initialises a new {@link ContainerWebSocketException}
     * @param code
     *        The described {@link ContainerWebSocketErrorCode}
     *
     * @param cause
     *        The cause that interrupted the web socket activity
     */
    public ContainerWebSocketException(ContainerWebSocketErrorCode code, Throwable cause){
        // With a non-null cause, the detail message becomes the cause's toString(), so callers see
        // the underlying error text.
        super(cause);
        this.code = code;
    }
}
