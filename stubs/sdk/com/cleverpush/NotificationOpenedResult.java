/*
 * Stand-in for the CleverPush SDK (not served by any registry here): what the received and opened
 * listeners get for a notification.
 */
package com.cleverpush;

public class NotificationOpenedResult {

    private final Notification notification;

    public NotificationOpenedResult(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
