/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): a screen
 * view event, sent as {"event": "screen_view", "name": ...}.
 */
package com.snowplowanalytics.snowplow.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScreenView extends Event {

    private final String name;

    public ScreenView(String name) {
        this.name = name;
    }

    @Override
    public Map<String, String> payload() {
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("event", "screen_view");
        payload.put("name", name);
        return payload;
    }
}
