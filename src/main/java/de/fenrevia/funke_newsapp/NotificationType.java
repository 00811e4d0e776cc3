package de.fenrevia.funke_newsapp;

/**
 * Where an article opening came from. getVal() is the number PushNotificationData writes to its
 * Parcel and decodes again; UNKNOWN stands for every other number.
 */
public enum NotificationType {
    CLEVERPUSH(1),
    DEEPLINK(2),
    WIDGET(3),
    PUSH_INBOX(4),
    UNKNOWN(0);

    /**
     * Each number must stay unique and unchanged, because PushNotificationData decodes by it.
     */
    private final int val;

    NotificationType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
