/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): holds the
 * default tracker, which sends each event as a small JSON object with HTTP POST to the collector
 * URL of its NetworkConfiguration.
 */
package com.snowplowanalytics.snowplow;

import android.content.Context;

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;

public class Snowplow {

    private static TrackerController defaultTracker;

    /** Creates a tracker under the namespace and makes it the default one. */
    public static synchronized TrackerController createTracker(Context context, String namespace,
                                                               NetworkConfiguration network,
                                                               TrackerConfiguration tracker,
                                                               SessionConfiguration session) {
        defaultTracker = new TrackerController(namespace, network, tracker, session);
        return defaultTracker;
    }

    /** The default tracker, or null when there is none. */
    public static synchronized TrackerController getDefaultTracker() {
        return defaultTracker;
    }

    public static synchronized void removeAllTrackers() {
        defaultTracker = null;
    }
}
