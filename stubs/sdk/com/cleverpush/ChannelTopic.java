/*
 * Stand-in for the CleverPush SDK (not served by any registry here): a topic of the channel, which
 * the push service's part sets through CleverPush.setChannelTopics.
 */
package com.cleverpush;

public class ChannelTopic {

    private final String id;
    /** Whether the topic starts unchecked, so it is not subscribed by default. */
    private final boolean defaultUnchecked;

    public ChannelTopic(String id, boolean defaultUnchecked) {
        this.id = id;
        this.defaultUnchecked = defaultUnchecked;
    }

    public String getId() {
        return id;
    }

    public Boolean getDefaultUnchecked() {
        return defaultUnchecked;
    }
}
