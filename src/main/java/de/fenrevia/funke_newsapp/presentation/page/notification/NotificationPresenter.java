/*
 * Holds the channel-selection logic behind the notification screen. On attach it flattens the
 * remote push-channel config into list items, marks each channel subscribed from its default flag
 * during onboarding or from the channel-id set stored in shared preferences, and hands the result
 * to the view. Toggles only record pending changes in a map; confirming (after a CleverPush
 * subscribe if needed) writes them into the stored set and sends the whole set as subscription
 * topics, while skipping onboarding withdraws consent and clears the topics. Each write to the
 * stored set posts its new size to the inbox view model.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification;

import android.widget.CompoundButton;

import androidx.collection.ArraySet;

import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPushChannel;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationChannelCategory;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.push.model.NotificationChannel;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationPresenter implements Presenter<NotificationView>, CompoundButton.OnCheckedChangeListener {

    /**
     * Set on attach; every callback into the view assumes attach has run.
     */
    private NotificationView view;
    /**
     * Created fresh on each attach and disposed on detach, so detach must follow an attach.
     */
    private CompositeDisposable compositeDisposable;
    private final DataModule dataModule;
    private final SharedPreferencesModule sharedPreferencesModule;
    /**
     * Fixed per screen instance; it switches default-channel seeding, the button texts and what
     * confirm and skip do.
     */
    private final boolean isOnboarding;
    /**
     * Pending changes keyed by channel or category id; filled by toggles and setTopicSetting,
     * applied only by executeQueue and cleared when onboarding is skipped. It is never seeded from
     * the stored set, so untouched channels keep their stored state.
     */
    private final Map<String, Boolean> pushChannelMap = new HashMap<>();
    private PushInboxViewModel pushInboxViewModel;

    /**
     * Records a pending change the same way a toggle does; nothing is written until executeQueue.
     */
    public void setTopicSetting(String topic, boolean enabled) {
        pushChannelMap.put(topic, enabled);
    }

    NotificationPresenter(DataModule dataModule, SharedPreferencesModule sharedPreferencesModule, boolean isOnboarding, PushInboxViewModel pushInboxViewModel) {
        this.dataModule = dataModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.isOnboarding = isOnboarding;
        this.pushInboxViewModel = pushInboxViewModel;
    }

    @Override
    public void attach(NotificationView view) {
        this.view = view;
        this.compositeDisposable = new CompositeDisposable();
        this.view.initUI(this.isOnboarding);

        // Reads the current remote config and style on every attach, so a re-attach rebuilds the
        // list from scratch.
        drawChannels(App.getFirebaseDataHolder());
    }

    @Override
    public void detach() {
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable clickable) {
        int id = clickable.id;
        CleverPush cleverPush = CleverPush.getInstance(App.getApplication());
        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

        // Confirm first stores consent; if CleverPush is not subscribed yet, executeClick is
        // queued as a callback on the application and subscribe is started, so the click's effects
        // run from that callback instead of here.
        if (id == R.id.config_confirm) {
            sharedPreferencesModule.putBooleanSynchronously(App.CP_SUBSCRIBE_ALLOWED, true);

            if (!cleverPush.isSubscribed()) {
                App.getApplication().cpSubscribeCallbacks.add(() -> executeClick(id));
                cleverPush.subscribe();
            } else {
                executeClick(id);
            }
        } else {
            // Any other button during onboarding withdraws consent, drops pending toggles and
            // empties the CleverPush topics, handing it unsubscribe as the callback; outside
            // onboarding nothing is changed before executeClick.
            if (isOnboarding()) {
                sharedPreferencesModule.putBooleanSynchronously(App.CP_SUBSCRIBE_ALLOWED, false);

                pushChannelMap.clear();
                cleverPush.setSubscriptionTopics(new String[]{}, cleverPush::unsubscribe);
                executeClick(id);
            } else
                executeClick(id);
        }
    }

    private void executeClick(int id) {
        // Outside onboarding, confirm applies the pending map and closes, cancel closes without
        // applying it, and close just closes. During onboarding, confirm and cancel both go
        // through data-module initialisation.
        if (id == R.id.config_confirm || id == R.id.config_cancel) {
            if (isOnboarding) {
                initDataModuleAndOpenRessortPager();
            } else {
                if (id == R.id.config_confirm) {
                    executeQueue();
                }
                view.close();
            }
        } else if (id == R.id.closeButton) {
            view.close();
        }
    }

    void initDataModuleAndOpenRessortPager() {
        // init runs synchronously on the calling thread; the view hears the result either way, but
        // pending channels are applied and the view navigates only on success.
        boolean success = dataModule.init();
        view.onDataModuleInitialized(success);
        if (success) {
            executeQueue();
            try {
                // Navigation failures are caught and printed so they do not propagate back into
                // the click handler.
                view.confirm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row's tag decides the kind: channels and categories are both recorded by id in the
        // same pending map, and the position goes back so the view refreshes that one row. Any
        // other tag is ignored.
        Object tagObj = buttonView.getTag();
        if (tagObj instanceof NotificationChannel) {
            NotificationChannel notificationChannel = (NotificationChannel) tagObj;
            pushChannelMap.put(notificationChannel.id, isChecked);
            view.itemAtPositionChanged(notificationChannel.getPosition(), isChecked);
        } else if (tagObj instanceof NotificationChannelCategory) {
            NotificationChannelCategory notificationChannelCategory = (NotificationChannelCategory) tagObj;
            pushChannelMap.put(notificationChannelCategory.getId(), isChecked);
            view.itemAtPositionChanged(notificationChannelCategory.getPosition(), isChecked);
        }
    }

    public void drawChannels(FirebaseDataHolder firebaseDataHolder) {
        List<NotificationItem> notificationChannels = getNotificationChannels(firebaseDataHolder);
        NotificationViewModel notificationViewModel = setSubscribedChannelsAndStyles(firebaseDataHolder.style, notificationChannels, firebaseDataHolder.config);
        view.draw(notificationViewModel);
    }

    private List<NotificationItem> getNotificationChannels(FirebaseDataHolder firebaseDataHolder) {
        List<NotificationItem> result = new ArrayList<>();
        // A null or empty channel config yields an empty list.
        if (firebaseDataHolder.config.pushChannels != null && !firebaseDataHolder.config.pushChannels.isEmpty()) {
            for (int i = 0; i < firebaseDataHolder.config.pushChannels.size(); i++) {
                NotificationItem item;
                FirebaseConfigPushChannel pushChannel = firebaseDataHolder.config.pushChannels.get(i);
                // Leaf channel: one item. A leaf that follows a parent also gets top spacing to
                // separate it from the group above.
                if (pushChannel.children == null || pushChannel.children.isEmpty()) {
                    item = new NotificationItem(new NotificationChannel(pushChannel.id, pushChannel.name, pushChannel.isDefault), null);
                    boolean previousIsParent = i != 0 && firebaseDataHolder.config.pushChannels.get(i - 1).children != null && !firebaseDataHolder.config.pushChannels.get(i - 1).children.isEmpty();
                    if (previousIsParent) {
                        item.setShouldShowSpaceOnFirstItem(true);
                    }
                    result.add(item);
                } else {
                    // Parent: a category item created unsubscribed, followed by one item per
                    // child; the last child gets the group divider.
                    NotificationChannelCategory category = new NotificationChannelCategory(pushChannel.id, pushChannel.name, false);
                    item = new NotificationItem(category);
                    result.add(item);
                    for (FirebaseConfigPushChannel childChannel : pushChannel.children) {
                        NotificationItem child = new NotificationItem(new NotificationChannel(childChannel.id, childChannel.name, childChannel.isDefault), null);
                        result.add(child);
                        child.setShouldShowGroupDivider(pushChannel.children.contains(childChannel) && pushChannel.children.indexOf(childChannel) == pushChannel.children.size() - 1);
                    }
                }
                // Example: config [X, P(a, b), Y] gives X (space first), P, a, b (divider), Y
                // (space first because P precedes it, space last because index 2 equals maxIndex).
                // For a parent the spacing lands on its category item.
                int maxIndex = firebaseDataHolder.config.pushChannels.size() - 1;
                maybeShowSpaceOnFirstOrLastItem(item, i, maxIndex);
            }
        }
        return result;
    }

    private void maybeShowSpaceOnFirstOrLastItem(NotificationItem item, int index, int maxIndex) {
        // Index 0 takes precedence, so a single-entry config gets only the top spacing.
        if (index == 0) {
            item.setShouldShowSpaceOnFirstItem(true);
        } else if (index == maxIndex) {
            item.setShouldShowSpaceOnLastItem(true);
        }
    }

    private NotificationViewModel setSubscribedChannelsAndStyles(FirebaseStyle firebaseStyle, List<NotificationItem> items, FirebaseConfig config) {
        // Snapshot of the stored channel ids, taken before any write below.
        Set<String> channels = new ArraySet<>(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY));
        for (NotificationItem item : items) {
            // Items whose channel is null are skipped and get no subscribed state here.
            if (item.notificationChannel != null) {
                if (isOnboarding) {
                    // During onboarding default channels are written to the stored set at once and
                    // shown checked; non-default ones are shown unchecked but not removed from the
                    // stored set.
                    if (item.notificationChannel.isDefault) {
                        saveOrRemoveSubscribedChannel(item.notificationChannel.id, true);
                        item.notificationChannel.setSubscribed(true);
                    } else {
                        item.notificationChannel.setSubscribed(false);
                    }
                } else
                    item.notificationChannel.setSubscribed(channels.contains(item.notificationChannel.id));
            }
        }

        // Runs after the items were marked from the snapshot, so it changes only the stored set,
        // not the states set above.
        if (!isOnboarding)
            this.checkSubscribedChannelsAndMaybeRemoveBreakingNews(channels);

        return new NotificationViewModel(items, firebaseStyle.selectionView, firebaseStyle.buttons, config.textSelectPushChannel);
    }

    /**
     * Removes the "breaking_news" channel from the stored subscriptions if the flavor requires it.
     */
    private void checkSubscribedChannelsAndMaybeRemoveBreakingNews(Set<String> channels) {
        if (FlavorConfigurator.Companion.configuration().removeBreakingNewsCpChannel()) {
            // Iterates the snapshot, not the stored set, so removing from preferences does not
            // disturb the loop.
            for (String channel : channels) {
                if (channel.equals("breaking_news")) {
                    saveOrRemoveSubscribedChannel(channel, false);
                }
            }
        }
    }

    private void executeQueue() {
        // The map is not cleared here, so a later call on the same presenter writes the same
        // entries again.
        for (String key : pushChannelMap.keySet()) {
            Boolean subscribed = pushChannelMap.get(key);
            // Every pending entry is written to preferences; the whole stored set is then sent as
            // the complete topic list.
            saveOrRemoveSubscribedChannel(key, subscribed);
        }
        // A skipped onboarding has emptied the topics and withdrawn consent; they stay empty.
        if (!sharedPreferencesModule.getBooleanSynchronously(App.CP_SUBSCRIBE_ALLOWED, false)) {
            return;
        }

        // Example: a stored set {a, b} after the writes above is sent as topics [a, b]; channels
        // stored earlier but never toggled are included.
        List<String> subscribedPushChannels = new ArrayList<>(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY));
        String[] subscribedArray = new String[subscribedPushChannels.size()];
        subscribedPushChannels.toArray(subscribedArray);

        CleverPush.getInstance(App.getApplication()).setSubscriptionTopics(subscribedArray);
    }

    private void saveOrRemoveSubscribedChannel(String channel, boolean isChecked) {
        // Serialize read/modify/write access to the shared preference.
        synchronized (this) {
            // Works on a copy of the stored set and writes the whole copy back; the lock orders
            // calls on this presenter instance only. postValue below delivers the new size to
            // observers on the main thread, so this may run on any thread.
            Set<String> channels = new ArraySet<>(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY));
            if (isChecked)
                channels.add(channel);
            else
                channels.remove(channel);
            sharedPreferencesModule.putSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY, channels);
            // inform inbox about the subscribed channels count
            pushInboxViewModel.getSubscribedChannelsCount().postValue(channels.size());
        }
    }

    public boolean isOnboarding() {
        return isOnboarding;
    }

    /**
     * Preference key for the stored set of subscribed channel ids, shared by every read and write
     * in this class.
     */
    public static final String SUBSCRIBED_PUSH_CHANNELS_KEY = "subscribed_push_channels";
}
