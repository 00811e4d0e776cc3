/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): the session
 * timeouts in the foreground and in the background, stored as given.
 */
package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.util.TimeMeasure;

public class SessionConfiguration {

    private final TimeMeasure foregroundTimeout;
    private final TimeMeasure backgroundTimeout;

    public SessionConfiguration(TimeMeasure foregroundTimeout, TimeMeasure backgroundTimeout) {
        this.foregroundTimeout = foregroundTimeout;
        this.backgroundTimeout = backgroundTimeout;
    }
}
