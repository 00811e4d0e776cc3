/*
 * Stand-in for the CleverPush SDK (not served by any registry here): the subscription, its topics,
 * the consent and badge settings and the received notifications are kept in the app's default
 * SharedPreferences. The push service's part (a notification arriving, a tap on it, the channel's
 * topics) is played by receiveNotification, openNotification and setChannelTopics, which a test or
 * the start calls.
 */
package com.cleverpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cleverpush.listener.NotificationOpenedListener;
import com.cleverpush.listener.NotificationReceivedListener;
import com.cleverpush.listener.SubscribedListener;
import com.cleverpush.listener.TopicsListener;
import com.cleverpush.listener.TopicsSetListener;
import com.cleverpush.listener.UnsubscribedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The push client of one application. Listeners are called on the thread that triggers them.
 */
public class CleverPush {

    static final String KEY_SUBSCRIPTION_ID = "cleverpush_subscription_id";
    static final String KEY_SUBSCRIPTION_TOPICS = "cleverpush_subscription_topics";
    static final String KEY_NOTIFICATIONS = "cleverpush_notifications";
    static final String KEY_MAXIMUM_NOTIFICATION_COUNT = "cleverpush_maximum_notification_count";
    static final String KEY_TRACKING_CONSENT_REQUIRED = "cleverpush_tracking_consent_required";
    static final String KEY_TRACKING_CONSENT = "cleverpush_tracking_consent";
    static final String KEY_INCREMENT_BADGE = "cleverpush_increment_badge";
    static final String KEY_AUTO_CLEAR_BADGE = "cleverpush_auto_clear_badge";
    /** The limit of kept notifications until setMaximumNotificationCount sets one. */
    private static final int DEFAULT_MAXIMUM_NOTIFICATION_COUNT = 100;

    private static CleverPush instance;

    private final Context context;
    private final Gson gson = new Gson();
    private String channelId;
    private NotificationReceivedListener receivedListener;
    private NotificationOpenedListener openedListener;
    private SubscribedListener subscribedListener;
    private List<ChannelTopic> channelTopics = new ArrayList<>();

    private CleverPush(Context context) {
        this.context = context;
    }

    /** One instance per application; a new application (a new process) gets a new one. */
    public static synchronized CleverPush getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new CleverPush(applicationContext);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the channel and the listeners. The subscribed listener is called with the
     * subscription id at once when a subscription exists, else when subscribe() creates one;
     * with autoRegister the subscription is made here.
     */
    public void init(String channelId, NotificationReceivedListener receivedListener,
                     NotificationOpenedListener openedListener, SubscribedListener subscribedListener,
                     boolean autoRegister) {
        this.channelId = channelId;
        this.receivedListener = receivedListener;
        this.openedListener = openedListener;
        this.subscribedListener = subscribedListener;
        String subscriptionId = prefs().getString(KEY_SUBSCRIPTION_ID, null);
        if (subscriptionId != null) {
            subscribedListener.subscribed(subscriptionId);
        } else if (autoRegister) {
            subscribe();
        }
    }

    /** Creates a subscription when there is none and reports it to the subscribed listener. */
    public void subscribe() {
        if (isSubscribed()) {
            return;
        }
        String subscriptionId = UUID.randomUUID().toString();
        prefs().edit().putString(KEY_SUBSCRIPTION_ID, subscriptionId).apply();
        if (subscribedListener != null) {
            subscribedListener.subscribed(subscriptionId);
        }
    }

    public void unsubscribe() {
        prefs().edit().remove(KEY_SUBSCRIPTION_ID).apply();
    }

    public void unsubscribe(UnsubscribedListener listener) {
        unsubscribe();
        listener.onSuccess();
    }

    public boolean isSubscribed() {
        return prefs().contains(KEY_SUBSCRIPTION_ID);
    }

    public void setSubscriptionTopics(String[] topicIds) {
        prefs().edit().putStringSet(KEY_SUBSCRIPTION_TOPICS, new HashSet<>(Arrays.asList(topicIds))).apply();
    }

    public void setSubscriptionTopics(String[] topicIds, TopicsSetListener listener) {
        setSubscriptionTopics(topicIds);
        listener.topicsSet();
    }

    /** Answers the channel's topics as the push service last set them (none before). */
    public void getAvailableTopics(TopicsListener listener) {
        listener.ready(new ArrayList<>(channelTopics));
    }

    public void setTrackingConsentRequired(boolean required) {
        prefs().edit().putBoolean(KEY_TRACKING_CONSENT_REQUIRED, required).apply();
    }

    public void setTrackingConsent(boolean consent) {
        prefs().edit().putBoolean(KEY_TRACKING_CONSENT, consent).apply();
    }

    public void setIncrementBadge(boolean incrementBadge) {
        prefs().edit().putBoolean(KEY_INCREMENT_BADGE, incrementBadge).apply();
    }

    public void setAutoClearBadge(boolean autoClearBadge) {
        prefs().edit().putBoolean(KEY_AUTO_CLEAR_BADGE, autoClearBadge).apply();
    }

    /** The number of received notifications kept; older ones are dropped first. */
    public void setMaximumNotificationCount(int maximumNotificationCount) {
        prefs().edit().putInt(KEY_MAXIMUM_NOTIFICATION_COUNT, maximumNotificationCount).apply();
    }

    /** The kept notifications, oldest first. */
    public synchronized List<Notification> getNotifications() {
        String json = prefs().getString(KEY_NOTIFICATIONS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<Notification>>() {}.getType());
    }

    public synchronized void removeNotification(String notificationId) {
        List<Notification> notifications = getNotifications();
        Iterator<Notification> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(notificationId)) {
                iterator.remove();
            }
        }
        saveNotifications(notifications);
    }

    private void saveNotifications(List<Notification> notifications) {
        prefs().edit().putString(KEY_NOTIFICATIONS, gson.toJson(notifications)).apply();
    }

    // _________________________________________________________________________
    // the push service's part

    /**
     * A notification arrives: it is kept (within the maximum count) and then handed to the
     * NotificationReceivedListener given to init.
     */
    public void receiveNotification(Notification notification) {
        synchronized (this) {
            List<Notification> notifications = getNotifications();
            notifications.add(notification);
            int maximum = prefs().getInt(KEY_MAXIMUM_NOTIFICATION_COUNT, DEFAULT_MAXIMUM_NOTIFICATION_COUNT);
            while (notifications.size() > Math.max(maximum, 0)) {
                notifications.remove(0);
            }
            saveNotifications(notifications);
        }
        if (receivedListener != null) {
            receivedListener.notificationReceived(new NotificationOpenedResult(notification));
        }
    }

    /** The user taps a notification: it goes to the opened listener given to init. */
    public void openNotification(Notification notification) {
        if (openedListener != null) {
            openedListener.notificationOpened(new NotificationOpenedResult(notification));
        }
    }

    /** Sets the topics of the channel, which getAvailableTopics answers. */
    public void setChannelTopics(Collection<ChannelTopic> topics) {
        channelTopics = new ArrayList<>(topics);
    }
}
