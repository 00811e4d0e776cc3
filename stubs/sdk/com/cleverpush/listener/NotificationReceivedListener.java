/*
 * Stand-in for the CleverPush SDK (not served by any registry here): called when a notification
 * arrives.
 */
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationReceivedListener {
    void notificationReceived(NotificationOpenedResult result);
}
