/*
 * Runs a multiplexed socket channel that starts with a certificate handshake. getChallenge(tunnel,
 * cn, name) parses the address and opens the connection, either directly or through a tunnel. It
 * wraps the streams in a processPushAuth reader and a Service writer, loads stored certificates
 * from the registry, runs the command exchange, starts the reader thread and saves the
 * certificates back. After that, the stream accessors return the wrapped streams. The getButtons
 * table maps ids from getAuthId(Object) to handlers, and incoming data and close events are
 * dispatched to them. getAuthId() notifies every handler and then closes the connection.
 */
package com.fensatia.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SecurityConfig implements setSelectionFromTop {
    public getServiceId AppMultifactor = null;
    public byte[] getAuthId = null;
    public byte[] getChallenge = null;
    public byte[] values = null;
    /**
     * Snapshot of the stored certificate bytes taken at connect time. It is empty when nothing was
     * stored.
     */
    public byte[] getCategory = new byte[0];
    public boolean getTitle = false;
    /**
     * Channel id passed to the constructor.
     */
    public final int valueOf;
    private final processOfflineAuth callbacks;
    private final setSafetyNetApiKey options;
    private final access$getValue$p registry;
    /**
     * Maps channel ids to their handlers. The dispatch methods lock this table, but
     * getAuthId(Object) locks the SecurityConfig instance instead.
     */
    protected final Hashtable<Integer, java.lang.Object> getButtons;
    private setSelectionFromTop connection;
    private java.lang.String host;
    private int port;
    /**
     * The next candidate id. It starts at 1 and resets to 1 on reaching 65535.
     */
    private int nextId;
    private processPushAuth inputStream;
    Service getText;
    getTrustedCertificates getId;
    protected java.lang.String Auth;

    public SecurityConfig(setSafetyNetApiKey options, access$getValue$p transaktSession, processOfflineAuth callbacks, int channelId) {
        this.nextId = 1;
        this.inputStream = null;
        this.getText = null;
        this.getId = null;
        this.Auth = null;
        this.getButtons = new Hashtable();
        this.options = options;
        registry = transaktSession;
        this.callbacks = callbacks;
        valueOf = channelId;
    }

    public final setRecyclerListener getChallenge(SecurityConfig tunnel, java.lang.String expectedCommonName, java.lang.String name) throws IOException {
        // valueOf() compares against this name. When it is null, valueOf() compares against the
        // host instead.
        Auth = expectedCommonName;
        java.lang.String address;
        if (name == null) {
            throw new RuntimeException("name is null");
        }
        java.lang.String parameters;
        int indexOf = name.indexOf(";");
        if (indexOf > 0) {
            parameters = name.substring(indexOf);
            address = name.substring(0, indexOf);
        } else {
            parameters = "";
            address = name;
        }
        // The port is the text after the last ':'. An address ending in ':' reaches the "No port
        // specified." exception, and non-numeric text makes parseInt throw NumberFormatException.
        indexOf = address.lastIndexOf(':');
        int length = address.length();
        int i = indexOf + 1;
        if (length > i) {
            java.lang.String portText = address.substring(i);
            port = Integer.parseInt(portText);
            // The host follows a ten-character scheme prefix
            host = address.substring(10, indexOf);
            // length is reused as the number of certificate-exchange attempts, starting at 3.
            length = 3;
            InputStream in;
            ByteArrayOutputStream out;
            // With a tunnel, the connection goes through a sendTData connector and the raw input
            // stream is used. Without one, a direct connection is opened and the input and output
            // streams each get an extra wrapper.
            if (tunnel != null) {
                signup connector = new sendTData();
                connector.getTitle();
                connector.valueOf();
                connection = (setSelectionFromTop) connector.values(tunnel, "socket://" + host + ":" + portText + parameters, 3, false);
                in = connection.getChallenge();
                out = new getEvent(connection.getCategory());
            } else {
                connection = (setSelectionFromTop) getBottomEdgeEffectColor.valueOf("socket://" + host + ":" + portText + parameters);
                in = new getEmCertId(connection.getChallenge());
                out = new ConnectionContext$Event(new getEvent(connection.getCategory()));
            }
            // The reader and writer must exist before any command is sent, because the handshake
            // below reads and writes through them.
            inputStream = new processPushAuth(this, in, options, callbacks);
            getText = new Service(this, out, options);
            try {
                getId = registry.getChallenge(new java.lang.StringBuilder("socket://").append(host).append(":").append(portText).append(parameters).toString());
            } catch (setOnGroupCollapseListener e) {
                getId = null;
            }
            // A registry failure is treated the same as nothing being stored: a fresh
            // getTrustedCertificates and an empty snapshot are used. Otherwise the snapshot later
            // lets Auth() compare getId's bytes before and after the exchange.
            if (getId == null) {
                getId = new getTrustedCertificates();
                getCategory = new byte[0];
            } else {
                getCategory = getId.AppMultifactor();
            }
            // Certificate exchange: 217 is accepted, 227 asks for a renewal and is retried up to three times
            while (length > 0) {
                try {
                    getText.getChallenge(217, null, null);
                } catch (IOException e2) {
                    throw new IOException(new java.lang.StringBuilder("eSocket handshaking interrupted. Failed to send users's certificate. ").append(e2.getMessage()).toString());
                }
                try {
                    // Example trace: replies of 227 and 227 take length from 3 to 2 to 1, and a
                    // third 227 brings it to 0 and throws. A 217 at any point ends the loop.
                    int read = inputStream.getChallenge();
                    if (read == 217) {
                        length = 0;
                    } else {
                        if (read != 227) {
                            throw new IOException("HelloCertCmd expected.");
                        }
                        length--;
                        if (length == 0) {
                            throw new IOException("Unable to renew user certificate.");
                        }
                    }
                } catch (IOException e22) {
                    // Errors raised inside the try, including "HelloCertCmd expected." and the
                    // renewal failure, are caught here and rethrown with this prefix.
                    throw new IOException(new java.lang.StringBuilder("eSocket handshaking interrupted. Expecting company's certificate. ").append(e22.getMessage()).toString());
                }
            }
            // Challenge/response is only needed when the stored certificates do not match
            if (!Auth()) {
                try {
                    getText.getChallenge(205, null, null);
                } catch (IOException e3) {
                    throw new IOException(new java.lang.StringBuilder("eSocket handshaking interrupted. Failed to send company's challenge. ").append(e3.getMessage()).toString());
                }
                try {
                    // Only reply 206 is accepted. Any other code is rethrown by the catch below
                    // with its prefix.
                    if (inputStream.getChallenge() != 206) {
                        throw new IOException("ChalRespCmd expected.");
                    }
                } catch (IOException e4) {
                    throw new IOException(new java.lang.StringBuilder("eSocket handshaking interrupted. Failed to receive company's challenge response and user's challenge. ").append(e4.getMessage()).toString());
                }
            }
            try {
                // This catch takes any Exception, not only IOException, and reports it as an
                // IOException.
                getText.getChallenge(218, null, null);
            } catch (Exception e5) {
                throw new IOException(new java.lang.StringBuilder("eSocket handshaking interrupted. Failed to send finished command. ").append(e5.getMessage()).toString());
            }
            // The reader thread starts only after the handshake, so the replies above are read on
            // the calling thread.
            new java.lang.Thread(inputStream).start();
            try {
                // getId is written back under the same key whether it was loaded or newly created.
                registry.valueOf("socket://" + host + ":" + portText + parameters, getId);
            } catch (setOnGroupCollapseListener e6) {
                // Failing to store the certificates does not abort the connection
            }
            return this;
        }
        // Reached when nothing follows the last ':'.
        throw new RuntimeException("No port specified.");
    }

    public final void valueOf() throws IOException {
        // Compares the company common name in AppMultifactor.getId with the expected name, or with
        // the host when no name was given. AppMultifactor must be set first, otherwise a
        // NullPointerException follows. For example, with Auth null and host "a.b", a company CN
        // of "a.b" passes and any other value throws.
        if ((Auth == null && !host.equals(AppMultifactor.getId)) || (Auth != null && !Auth.equals(AppMultifactor.getId))) {
            throw new IOException("eSocket common name validation failed. Expected CN: " + (Auth != null ? Auth : host) + " Company CN: " + AppMultifactor.getId);
        }
    }

    /**
     * True when the connect-time snapshot still matches getId's current bytes under
     * PinConstraints.values, and getId's values and valueOf fields and methods are all non-null. A
     * true result skips the 205/206 exchange.
     */
    private boolean Auth() {
        return getCategory != null && getId.AppMultifactor() != null

               && PinConstraints.values(getCategory, getId.AppMultifactor())
               && getId.values != null && getId.valueOf != null
               && getId.values() != null && getId.valueOf() != null;
    }

    @Override
    public final void getAuthId() throws IOException {
        // Notifies the handlers through getId() first. The finally closes the connection even if
        // that throws. An instance that never connected does nothing.
        if (connection != null) {
            try {
                getId();
            } finally {
                connection.getAuthId();
            }
        }
    }

    @Override
    public final InputStream getChallenge() throws IOException {
        // Returns the processPushAuth reader built during the handshake, not the raw connection
        // stream. Before connecting it throws a bare IOException.
        if (connection == null) {
            throw new IOException();
        }
        return inputStream;
    }

    @Override
    public final DataInputStream AppMultifactor() throws IOException {
        // Each call makes a new wrapper over the same reader and keeps its not-connected check.
        return new DataInputStream(getChallenge());
    }

    @Override
    public final OutputStream getCategory() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        return getText;
    }

    @Override
    public final DataOutputStream getText() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        return new DataOutputStream(getText);
    }

    @Override
    public final void values() throws IOException, IllegalArgumentException {
    }

    /**
     * Scans upward from nextId for an id not in getButtons, registers obj under it, returns it and
     * leaves nextId one past it. For example, with 1 and 2 taken and nextId at 1, obj is stored at
     * 3, 3 is returned and nextId becomes 4. Because nextId resets on reaching 65535, that id is
     * never handed out.
     */
    public final synchronized int getAuthId(java.lang.Object obj) {
        while (true) {
            if (this.nextId <= 65535) {
                if (this.nextId == 65535) {
                    this.nextId = 1;
                }
                if (false == this.getButtons.containsKey(Integer.valueOf(this.nextId))) {
                    this.getButtons.put(Integer.valueOf(this.nextId), obj);
                    break;
                }
                this.nextId++;
            } else {
                break;
            }
        }
        int i = this.nextId;
        this.nextId++;
        return i;
    }

    /**
     * Passes data to the handler under id i only if it is a signup. Unknown ids and other handler
     * types drop the data.
     */
    public final void AppMultifactor(int i, byte[] bArr) throws IOException {
        synchronized (getButtons) {
            // get(i) autoboxes i to an Integer, which matches the keys added by getAuthId(Object).
            java.lang.Object obj = getButtons.get(i);
            if (obj != null) {
                if (obj instanceof signup) {
                    ((signup) obj).valueOf(bArr);
                }
            }
        }
    }

    /**
     * Passes the remaining arguments to the handler under id i if it is an isRegistered. A missing
     * handler or any other type ignores the message.
     */
    public final void AppMultifactor(int i, int i2, java.lang.String str, java.lang.String[] strArr, java.lang.String[] strArr2, byte[] bArr) throws IOException {
        synchronized (this.getButtons) {
            java.lang.Object obj = this.getButtons.get(i);
            if (obj != null) {
                if (obj instanceof isRegistered) {
                    ((isRegistered) obj).getAuthId(i2, str, strArr, strArr2, bArr);
                }
            }
        }
    }

    /**
     * Sends getText.getAuthId(i, "") through the writer, then unregisters i in the finally even if
     * sending throws.
     */
    public final void getAuthId(int i) throws IOException {
        synchronized (this.getButtons) {
            try {
                getText.getAuthId(i, "");
            } finally {
                this.getButtons.remove(Integer.valueOf(i));
            }
        }
    }

    /**
     * Unregisters i without sending anything or notifying its handler.
     */
    public final void valueOf(int i) throws IOException {
        synchronized (getButtons) {
            getButtons.remove(i);
        }
    }

    /**
     * Notifies a signup handler through Auth() and unregisters it even if that throws. A handler
     * of any other type stays registered.
     */
    public final void values(int i) throws IOException {
        synchronized (getButtons) {
            java.lang.Object obj = getButtons.get(i);
            if (obj != null) {
                if (obj instanceof signup) {
                    try {
                        ((signup) obj).Auth();
                    } finally {
                        getButtons.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Notifies every registered handler without removing any of them. Entries remain in getButtons
     * afterwards.
     */
    public final void getId() throws IOException {
        synchronized (getButtons) {
            Enumeration keys = getButtons.keys();
            while (keys.hasMoreElements()) {
                Integer num = (Integer) keys.nextElement();
                try {
                    java.lang.Object obj = getButtons.get(num);
                    if (obj instanceof signup) {
                        ((signup) obj).getAuthId();
                    } else {
                        if (obj instanceof isRegistered) {
                            ((isRegistered) obj).getAuthId();
                        }
                    }
                } catch (Exception e) {
                    // A failure in one handler is printed, and the loop goes on to the remaining
                    // handlers.
                    e.printStackTrace();
                }
            }
        }
    }
}
