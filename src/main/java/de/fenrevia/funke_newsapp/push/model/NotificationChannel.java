package de.fenrevia.funke_newsapp.push.model;

/**
 * A push channel row of the notification settings; position is its index in the list and
 * subscribed the state of its switch.
 */
public class NotificationChannel {

    public final String id;
    public final String name;
    public final boolean isDefault;

    /**
     * Not set by the constructor: they start at 0 and false until the row's place in the list and
     * its switch state are set.
     */
    private int position;
    private boolean subscribed;

    public NotificationChannel(String id, String name, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
