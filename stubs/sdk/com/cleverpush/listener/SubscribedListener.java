/*
 * Stand-in for the CleverPush SDK (not served by any registry here): called with the subscription
 * id once subscribed.
 */
package com.cleverpush.listener;

public interface SubscribedListener {
    void subscribed(String subscriptionId);
}
