/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): an event a
 * tracker sends.
 */
package com.snowplowanalytics.snowplow.event;

import java.util.Map;

public abstract class Event {

    /** The event's type ("event") and its fields, as sent to the collector. */
    public abstract Map<String, String> payload();
}
