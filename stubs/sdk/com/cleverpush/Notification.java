/*
 * Stand-in for the CleverPush SDK (not served by any registry here): a push notification as it is
 * kept by CleverPush. customData is a public Map<String,String> field (Kotlin callers read it as
 * such), while getCustomData() answers the same map raw, as Java callers take it as
 * Map<String,Object>.
 */
package com.cleverpush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Notification {

    private final String id;
    private final String title;
    private final String text;
    private final String url;
    private final String mediaUrl;
    /** Time of arrival, as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC. */
    private final String createdAt;
    public Map<String, String> customData;

    /** A notification sent now; customData may be null. */
    public Notification(String id, String title, String text, String url, String mediaUrl, Map<String, String> customData) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.url = url;
        this.mediaUrl = mediaUrl;
        this.customData = customData;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.createdAt = format.format(new Date());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @SuppressWarnings("rawtypes")
    public Map getCustomData() {
        return customData;
    }
}
