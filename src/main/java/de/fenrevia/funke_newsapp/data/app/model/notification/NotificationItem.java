/*
 * Models one row in a notification-settings list, which is either a channel or a category heading.
 * Each constructor sets exactly one of notificationChannel and notificationChannelCategory and
 * leaves the other null, so the row kind is told apart by which of them is non-null. The three
 * layout flags start false and are only changed through the setters. This lets the code that
 * builds the list mark first items, last items and group dividers in a separate pass.
 */
package de.fenrevia.funke_newsapp.data.app.model.notification;

import de.fenrevia.funke_newsapp.push.model.NotificationChannel;

public class NotificationItem {

    public final NotificationChannelCategory notificationChannelCategory;
    public final NotificationChannel notificationChannel;
    private final String parentTopicId;

    private boolean shouldShowSpaceOnFirstItem;
    private boolean shouldShowSpaceOnLastItem;
    /**
     * Neither constructor assigns this, so it starts at Java's default of false.
     */
    private boolean shouldShowGroupDivider;

    public NotificationItem(NotificationChannel notificationChannel, String parentTopicId) {
        this.notificationChannel = notificationChannel;
        notificationChannelCategory = null;
        shouldShowSpaceOnFirstItem = false;
        shouldShowSpaceOnLastItem = false;

        this.parentTopicId = parentTopicId;
    }

    public NotificationItem(NotificationChannelCategory notificationChannelCategory) {
        this.notificationChannelCategory = notificationChannelCategory;
        notificationChannel = null;
        shouldShowSpaceOnFirstItem = false;
        shouldShowSpaceOnLastItem = false;

        // Category rows have no parent topic, so getParentTopicId returns null for them.
        parentTopicId = null;
    }

    public void setShouldShowSpaceOnFirstItem(boolean shouldShowSpaceOnFirstItem) {
        this.shouldShowSpaceOnFirstItem = shouldShowSpaceOnFirstItem;
    }

    public void setShouldShowSpaceOnLastItem(boolean shouldShowSpaceOnLastItem) {
        this.shouldShowSpaceOnLastItem = shouldShowSpaceOnLastItem;
    }

    public void setShouldShowGroupDivider(boolean shouldShowGroupDivider) {
        this.shouldShowGroupDivider = shouldShowGroupDivider;
    }

    public boolean shouldShowSpaceOnFirstItem() {
        return shouldShowSpaceOnFirstItem;
    }

    public boolean shouldShowSpaceOnLastItem() {
        return shouldShowSpaceOnLastItem;
    }

    public boolean shouldShowGroupDivider() {
        return shouldShowGroupDivider;
    }

    public String getParentTopicId() {
        return parentTopicId;
    }
}
