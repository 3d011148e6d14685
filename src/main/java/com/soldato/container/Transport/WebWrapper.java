/*
 * Performs synchronous JSON REST calls over HttpURLConnection and reports the outcome through a
 * WebCallback. The get, post and put methods all delegate to one request routine. That routine
 * sets JSON headers, connects, checks certificate pinning on HTTPS connections, writes the body,
 * requires status 200 and parses the reply as a JSONObject. Any failure on that path is published
 * as a threat event and delivered as a WebWrapperException carrying the last HTTP status read. The
 * connection is released in a finally block.
 */
package com.soldato.container.Transport;

import com.instana.android.instrumentation.urlConnection.UrlConnectionInstrumentation;
import com.soldato.container.DataModels.Exceptions.WebWrapperException;
import com.soldato.container.DataModels.WebCallback;
import com.soldato.container.Security.Strings;
import com.soldato.container.threatcenter.HandlingStrategy;
import com.soldato.container.threatcenter.InternalThreatEvent;
import com.soldato.container.threatcenter.SeverityLevel;
import com.soldato.container.threatcenter.ThreatCenter;
import com.soldato.container.threatcenter.ThreatType;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * A wrapper for simplified {@link org.json.JSONObject} based REST operations
 */

public class WebWrapper extends AbstractWebWrapper {

    private JSONObject dataRequestWithMethod(String method, String url, JSONObject data) throws WebWrapperException {
        URL mUrl;
        HttpURLConnection connection = null;
        JSONObject response;
        // Stays 0 until the server's status has been read, so a failure before that point reports
        // 0 in the exception.
        int responseCode = 0;
        try {
            mUrl = new URL(url);
            URLConnection urlConnection = mUrl.openConnection();
            // Registers the connection with the monitoring instrumentation, paired with the
            // instrumentation disconnect in the finally block.
            UrlConnectionInstrumentation.openConnection(urlConnection);
            connection = (HttpURLConnection) urlConnection;

            connection.setRequestMethod(method);
            connection.setRequestProperty(Strings.CONTENT_TYPE, Strings.APPLICATION_JSON);
            connection.setRequestProperty(Strings.ACCEPT, Strings.APPLICATION_JSON);
            connection.setUseCaches(false);

            // POST and PUT require a body. A null body raises IllegalArgumentException, which the
            // catch below turns into a WebWrapperException with status 0.
            if (method.equals(Strings.POST) || method.equals(Strings.PUT)) {
                if (data != null) {
                    connection.setDoOutput(true);
                } else {
                    throw new IllegalArgumentException();
                }
            }

            connection.connect();

            // Pinning is checked after connect, once the handshake has supplied the server chain,
            // and before the body is written, so a rejected server does not receive the data.
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
                if (!checkCertificatePinning(secureConnection.getServerCertificates(), secureConnection.getURL().getHost())) {
                    // Publishes a HIGH severity event. The thrown exception then reaches the catch
                    // below, which publishes a second event at MEDIUM.
                    publishThreatEvent("Certificate pinning failed", ThreatType.UNAUTHORIZED_ACTIVITY, false);
                    throw new CertificateException(Strings.SSL_PINNING_ERR);
                }
            }

            // A GET passes null data, so no output stream is opened.
            if (data != null) {
                BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());

                OutputStreamWriter writer = new OutputStreamWriter(outputStream);
                writer.write(data.toString());
                writer.flush();
                writer.close();
            }


            // Only 200 counts as success. A 201 or 204, for example, throws an IOException, and
            // the resulting WebWrapperException carries that code.
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http response code is " + responseCode);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder output = new StringBuilder();
            String textBuffer;
            // readLine strips line breaks, so the lines are joined without them before parsing.
            while ((textBuffer = reader.readLine()) != null) {
                output.append(textBuffer);
            }

            // A body that is not a JSON object makes this throw, which is handled like any other
            // failure but reports the status already read, for example 200.
            response = new JSONObject(output.toString());
        } catch (Exception error) {
            publishThreatEvent("WebWrapper error: " + error.getMessage(), ThreatType.UNAUTHORIZED_ACTIVITY, true);
            throw new WebWrapperException(error, responseCode);
        } finally {
            if(connection != null) {
                UrlConnectionInstrumentation.disconnect(connection);
                connection.disconnect();
            }
        }

        return response;
    }

    private void publishThreatEvent(String message, ThreatType type, boolean report){
        // A report value of true maps to MEDIUM and false to HIGH severity. The timestamp is the
        // current epoch milliseconds as a string, the message bytes use the platform default
        // charset, and the strategy is REPORT in both cases.
        InternalThreatEvent threatEvent = new InternalThreatEvent(type,
                report ? SeverityLevel.MEDIUM : SeverityLevel.HIGH,
                message,
                "" + System.currentTimeMillis(),
                message.getBytes(),
                HandlingStrategy.REPORT);
        ThreatCenter threatCenter = new ThreatCenter();
        threatCenter.publish(threatEvent);
    }

    /**
     * Runs the request on the calling thread, then passes the parsed object to onSuccess or the
     * WebWrapperException to onFailure.
     */
    public void getRequestWithUrl(final String url, final WebCallback callback) {
        try {
            callback.onSuccess(dataRequestWithMethod(Strings.GET, url, null));
        }
        catch (WebWrapperException error) {
            callback.onFailure(error);
        }
    }

    public void postRequestWithUrl(final String url, final JSONObject data, final WebCallback callback) {
        try {
            callback.onSuccess(dataRequestWithMethod(Strings.POST, url, data));
        } catch (WebWrapperException error) {
            callback.onFailure(error);
        }
    }

    public void putRequestWithUrl(final String url, final JSONObject data, final WebCallback callback) {
        try {
            callback.onSuccess(dataRequestWithMethod(Strings.PUT, url, data));
        } catch (WebWrapperException error) {
            callback.onFailure(error);
        }
    }
}
