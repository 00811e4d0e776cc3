/*
 * Stand-in for the Snowplow Android tracker, v2+ API (not served by any registry here): a
 * structured event, sent as {"event": "structured", "category": ..., "action": ...}.
 */
package com.snowplowanalytics.snowplow.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class Structured extends Event {

    private final String category;
    private final String action;

    public Structured(String category, String action) {
        this.category = category;
        this.action = action;
    }

    @Override
    public Map<String, String> payload() {
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("event", "structured");
        payload.put("category", category);
        payload.put("action", action);
        return payload;
    }
}
