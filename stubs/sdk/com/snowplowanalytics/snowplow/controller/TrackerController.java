/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): a tracker.
 * It sends each event on a background thread as a JSON object (the event's type and fields, the
 * namespace and the appId) with HTTP POST to the collector URL.
 */
package com.snowplowanalytics.snowplow.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.event.Event;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackerController {

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final String namespace;
    private final NetworkConfiguration network;
    private final TrackerConfiguration tracker;
    private final SessionConfiguration session;

    public TrackerController(String namespace, NetworkConfiguration network, TrackerConfiguration tracker,
                             SessionConfiguration session) {
        this.namespace = namespace;
        this.network = network;
        this.tracker = tracker;
        this.session = session;
    }

    public void track(Event event) {
        Map<String, String> payload = new LinkedHashMap<>(event.payload());
        payload.put("namespace", namespace);
        payload.put("appId", tracker.getAppId());
        final byte[] body = new Gson().toJson(payload).getBytes(StandardCharsets.UTF_8);
        final String endpoint = network.getEndpoint();
        final String method = network.getMethod().name();
        // Each event goes out in its own request, and a failed send is only logged and then
        // dropped. Snowplow's own tracker instead keeps events in a local store, sends them in
        // batches and retries those not yet sent.
        SENDER.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                try {
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    int code = connection.getResponseCode();
                    if (code >= 300) {
                        Log.w("Snowplow", "collector answered " + code + " for " + endpoint);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.w("Snowplow", "event not sent to " + endpoint, e);
            }
        });
    }
}
