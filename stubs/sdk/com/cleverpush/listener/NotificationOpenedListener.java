/*
 * Stand-in for the CleverPush SDK (not served by any registry here): called when the user taps a
 * notification.
 */
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationOpenedListener {
    void notificationOpened(NotificationOpenedResult result);
}
