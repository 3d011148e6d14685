/*
 * Opens and manages a single WebSocket through the nv-websocket-client library. Incoming frames go
 * to one registered receive handler, and failures are wrapped in ContainerWebSocketException
 * codes. The instance is also the pin checker of its own WebSocketSSLContext. connect records the
 * target host, the factory uses that context for the TLS handshake, and the trust manager calls
 * back into checkCertificatePinning, which passes the chain and the recorded host to the native
 * check. A new connect disconnects the previous socket before opening another.
 */
package com.soldato.container.Transport;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.List;

/**
 * A wrapper for simplified connecting and managing to a web socket connection
 */
public class WebSocketWrapperImpl extends AbstractWebWrapper implements WebSocketWrapper, WebSocketCertificatePinChecker {

    /**
     * Connection timeout in milliseconds for the socket factory, that is five seconds.
     */
    private static final int TIMEOUT = 5000;
    private WebSocketReceiveHandler webSocketReceiveHandler;
    private WebSocket webSocket;
    private WebSocketSSLContext webSocketSSLContext;
    /**
     * Host of the latest connect call, read by the pin check during the handshake.
     */
    private String connectionHost;

    /**
     * Registers itself as the pin checker of its own context. If TLS is unavailable, the context
     * stays null and connect later fails with CONNECTION_ERROR.
     */
    public WebSocketWrapperImpl(){
        try {
            webSocketSSLContext = WebSocketSSLContext.getInstance("TLS");
            webSocketSSLContext.setCertPinChecker(this);
        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public void connect(String url, List<String> protocols) throws ContainerWebSocketException {
        try {
            // The host is extracted first, so a malformed URL fails before the current socket is
            // closed, and the pin check already sees the new host when the handshake runs.
            connectionHost = extractHost(url);
            disconnect();
            webSocket = connectInternal(url, protocols);
        }catch(Exception ex){
            throw new ContainerWebSocketException(ContainerWebSocketException.ContainerWebSocketErrorCode.CONNECTION_ERROR, ex);
        }
    }

    // maps the ws/wss scheme to http/https so that java.net.URL can parse the host
    private String extractHost(String url) throws MalformedURLException {
        // A wss prefix becomes https and a ws prefix becomes http. After the first rewrite the
        // second test no longer matches, since the string now starts with https. Other schemes
        // reach URL unchanged.
        if(url.startsWith("wss")){
            url = url.replaceFirst("wss", "https");
        }
        if(url.startsWith("ws")){
            url = url.replaceFirst("ws", "http");
        }
        URL target = new URL(url);
        return target.getHost();
    }

    @Override
    public void connect(URI url, List<String> protocols) throws ContainerWebSocketException {
        connect(url.toString(), protocols);
    }

    @Override
    public void receive(WebSocketReceiveHandler handler) {
        webSocketReceiveHandler = handler;
    }

    private WebSocket connectInternal(String connectSocket, List<String> protocols) throws IOException, WebSocketException {
        // Each connect builds a fresh factory, but all of them share this wrapper's SSL context
        // and therefore its pinning trust manager.
        WebSocketFactory factory = new WebSocketFactory()
                .setConnectionTimeout(TIMEOUT)
                .setSSLContext(webSocketSSLContext.sslContext);
        WebSocket websocket = factory.createSocket(connectSocket);
        // A null protocol list means no subprotocols are requested.
        if(protocols != null) {
            for (String protocol : protocols) {
                websocket.addProtocol(protocol);
            }
        }
        // The listener reads the handler field on each message, so a handler registered with
        // receive after connect still gets later frames.
        websocket.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String data) {
                webSocketReceiveHandler.onReceive(data);
            }
            @Override
            public void onBinaryMessage(WebSocket websocket, byte[] data){
                webSocketReceiveHandler.onReceive(data);
            }
        });
        // connect blocks until the opening handshake, including the pin check, has completed, and
        // throws on failure, which the caller reports as CONNECTION_ERROR.
        return websocket.connect();
    }

    @Override
    public void disconnect() {
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    @Override
    public boolean isOpen() {
        if (webSocket != null) {
            return webSocket.isOpen();
        }
        return false;
    }

    @Override
    public void send(String message) throws ContainerWebSocketException {
        try {
            // Any exception raised by the send is reported as SEND_MESSAGE_ERROR.
            webSocket.sendText(message);
        }catch(Exception ex){
            throw new ContainerWebSocketException(ContainerWebSocketException.ContainerWebSocketErrorCode.SEND_MESSAGE_ERROR, ex);
        }
    }

    @Override
    public void send(byte[] binaryData) throws ContainerWebSocketException {
        try {
            webSocket.sendBinary(binaryData);
        }catch(Exception ex){
            throw new ContainerWebSocketException(ContainerWebSocketException.ContainerWebSocketErrorCode.SEND_MESSAGE_ERROR, ex);
        }
    }

    @Override
    public boolean checkCertificatePinning(Certificate[] certificateChain) throws CertificateEncodingException {
        // Called from the trust manager during the TLS handshake, pinning the chain against the
        // host recorded by the latest connect.
        return checkCertificatePinning(certificateChain, connectionHost);
    }
}
