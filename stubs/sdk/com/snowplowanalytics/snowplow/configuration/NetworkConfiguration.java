/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): where the
 * tracker sends its events.
 */
package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.network.HttpMethod;

public class NetworkConfiguration {

    private final String endpoint;
    private final HttpMethod method;

    /** endpoint: the collector URL the events are sent to. */
    public NetworkConfiguration(String endpoint, HttpMethod method) {
        this.endpoint = endpoint;
        this.method = method;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
