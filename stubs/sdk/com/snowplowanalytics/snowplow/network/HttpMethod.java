/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): the HTTP
 * method the tracker sends its events with.
 */
package com.snowplowanalytics.snowplow.network;

public enum HttpMethod {
    /**
     * Only POST in this stub; the real enum also has GET.
     */
    POST
}
