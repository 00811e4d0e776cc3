package de.fenrevia.funke_newsapp.data.app.model.notification;

/**
 * A push channel group header of the notification settings; position is its index in the list.
 */
public class NotificationChannelCategory {

    private final String id;
    private final String name;
    private final boolean subscribed;

    private int position;

    public NotificationChannelCategory(String id, String name, boolean subscribed) {
        this.id = id;
        this.name = name;
        this.subscribed = subscribed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
