/*
 * Stand-in for the CleverPush SDK (not served by any registry here): answers the channel's topics.
 */
package com.cleverpush.listener;

import com.cleverpush.ChannelTopic;

import java.util.List;

public interface TopicsListener {
    void ready(List<ChannelTopic> topics);
}
