/*
 * Mirrors threat events into New Relic session attributes and, on initialization, posts a session
 * request over HTTP on a background thread. handleThreatEvent clears every attribute first, so
 * after it runs only the latest event and the device checks are present. An H3 boundary update
 * adds a hash attribute without clearing anything. startSession hands its work to a single-thread
 * executor, so requests go out one at a time in submission order and the caller does not wait on
 * the network.
 */
package com.soldato.container.apminterceptor;

import android.content.Context;

import com.instana.android.instrumentation.urlConnection.UrlConnectionInstrumentation;
import com.newrelic.agent.android.NewRelic;
import com.soldato.container.Container;
import com.soldato.container.apminterceptor.utils.SecurityUtils;
import com.soldato.container.threatcenter.ThreatEvent;
import com.soldato.container.threatcenter.h3.H3BoundarySet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewRelicAPMInterceptor extends APMInterceptor {
    /**
     * One worker thread per interceptor instance; queued requests run one after another, not in
     * parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void initialize(Context context) {
        // The session request is started with an empty payload, so the POST body written below has
        // zero bytes.
        startSession("");
    }

    @Override
    public void handleThreatEvent(ThreatEvent threatEvent) {
        // Clearing first also drops attributes from earlier calls, including the H3BoundaryHash
        // set by handleH3BoundaryUpdate.
        NewRelic.removeAllAttributes();
        NewRelic.setAttribute("device_integrity", SecurityUtils.deviceHasIntegrity());
        NewRelic.setAttribute("jailbroken_status", SecurityUtils.checkJailbrokenStatus());

        NewRelic.setAttribute("threat_type", threatEvent.getType().toString());
        NewRelic.setAttribute("description", threatEvent.getDescription());
        NewRelic.setAttribute("severity", threatEvent.getSeverity().toString());
        // Emulator status and fingerprint come from the device info held by the Container
        // singleton.
        NewRelic.setAttribute("is_Emulator", Container.getInstance().getDeviceUtils().getDeviceInfo().getIsEmulated());
        NewRelic.setAttribute("device_fingerprint", Container.getInstance().getDeviceUtils().getDeviceInfo().getDeviceFingerprint());
        NewRelic.setAttribute("isVpnEnabled", "false");
        NewRelic.setAttribute("proxyEnabled", "false");
    }

    @Override
    public void handleH3BoundaryUpdate(H3BoundarySet h3BoundarySet) {
        NewRelic.setAttribute("H3BoundaryHash", h3BoundarySet.getConcatenatedHashes());

    }

    public void startSession(String sessionPayload) {
        executor.execute(() -> {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("https://www.service.example/api/data");
                URLConnection connection = url.openConnection();
                // Registers the connection with Instana's URL connection instrumentation before
                // use; the finally block pairs it with UrlConnectionInstrumentation.disconnect.
                UrlConnectionInstrumentation.openConnection(connection);
                urlConnection = (HttpURLConnection) connection;
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // Closing the stream through try-with-resources finishes the request body before
                // getResponseCode waits for the reply.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = sessionPayload.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int responseCode = urlConnection.getResponseCode();
                System.out.println("Response Code: " + responseCode);

                // getInputStream throws for status codes of 400 and above, so such a response
                // skips this block and is handled by the catch.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                    System.out.println("Response: " + response.toString());

                    // readLine strips line terminators, so the length counts characters only; a
                    // reply of the lines "ab" and "cd" records 4.
                    NewRelic.setAttribute("ResponseLength", response.length());
                }


            } catch (Exception e) {
                // Any failure, including an error status, is sent to New Relic as an error log and
                // printed, not rethrown.
                NewRelic.logError(e.toString());
                e.printStackTrace();
            } finally {
                // urlConnection stays null if opening or casting the connection fails, in which
                // case there is nothing to disconnect.
                if (urlConnection != null) {
                    UrlConnectionInstrumentation.disconnect(urlConnection);
                    urlConnection.disconnect();
                }
            }
        });
    }
}
