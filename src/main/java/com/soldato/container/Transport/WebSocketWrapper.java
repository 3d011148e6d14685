package com.soldato.container.Transport;

import java.net.URI;
import java.util.List;

/**
 * A wrapper for simplified connecting and managing to a web socket connection
 * @see WebSocketWrapperImpl
 */

public interface WebSocketWrapper {

    /**
     * Connects to a web socket URL
     * @param url
     *      An absolute url with ws or wss scheme
     * @param protocols
     *      The list of protocols to use
     */
    void connect(String url, List<String> protocols) throws ContainerWebSocketException;

    /**
     * Disconnects from the currently active web socket
     */
    void disconnect();

    /**
     * @return An indicator whether there's an active connection or not
     */
    boolean isOpen();

    /**
     * Sends a textual message to the other side
     * @param message
     *          The message to send.
     *
     * @throws ContainerWebSocketException
     *          An exception raised while sending a message
     * @see ContainerWebSocketException
     */
    void send(String message) throws ContainerWebSocketException;

    /**
     * Sends a binary data to the other side
     * @param binaryData
     *          The binary data
     *
     * @throws ContainerWebSocketException
     *          An exception raised while sending a message
     * @see ContainerWebSocketException
     */
    void send(byte[] binaryData) throws ContainerWebSocketException;

    /**
     * Connects to a web socket URL
     * @param url
     *      An URI with ws or wss scheme
     * @param protocols
     *      The list of protocols to use
     */
    void connect(URI url, List<String> protocols) throws ContainerWebSocketException;

    /**
     * Registers a handler for incoming data
     * @param handler
     *      The {@link WebSocketReceiveHandler} instance
     */
    void receive(WebSocketReceiveHandler handler);
}
