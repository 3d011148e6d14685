package com.soldato.container.Transport;

/**
 * An interface that handles the incoming data from the given {@link WebSocketWrapper}
 */
public interface WebSocketReceiveHandler {
    /**
     * A callback that informs about textual data received from the {@link WebSocketWrapper}
     * @param data
     *      The received data
     */
    void onReceive(String data);

    /**
     * A callback that informs about binary data received from the {@link WebSocketWrapper}
     * @param binaryData
     *      The received binary data
     */
    void onReceive(byte[] binaryData);
}
