/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): how much
 * the tracker logs (stored by TrackerConfiguration only).
 */
package com.snowplowanalytics.snowplow.tracker;

public enum LogLevel {
    /**
     * Only VERBOSE in this stub; the real enum also has OFF, ERROR and DEBUG.
     */
    VERBOSE
}
