/*
 * Stand-in for the CleverPush SDK (not served by any registry here): called once the subscription
 * topics are set.
 */
package com.cleverpush.listener;

public interface TopicsSetListener {
    void topicsSet();
}
