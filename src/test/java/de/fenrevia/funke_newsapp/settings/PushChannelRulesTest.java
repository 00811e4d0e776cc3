/*
 * Checks the rules that tie the stored push channel set under "subscribed_push_channels" to
 * CleverPush's topic list, read through PushTest.topics, and the switch states on the push and
 * privacy screens. Most tests finish the first run with consent accepted through Menu.start. The
 * onboarding test instead accepts consent by hand, so its channel screen can be cancelled. Screens
 * are reached through the side menu's settings tab or, for the edition choice, by calling the
 * activity and fragment methods directly, and each step waits for the expected top fragment.
 */
package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** Push channel rules: the stored channel set, CleverPush's topic list and the default switch states. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelRulesTest {

    /**
     * The channels the first run is expected to subscribe; confirming the settings unchanged must
     * leave exactly these.
     */
    private static final Set<String> DEFAULTS = Set.of("eilmeldungen", "sport-fussball");

    /** The first run subscribes the default channels; confirming the settings unchanged keeps them as topics. */
    @Test
    public void confirmingUnchangedKeepsTheStoredChannelsAsTopics() throws Exception {
        MainActivity activity = Menu.start(true).get();
        assertEquals(DEFAULTS, Menu.prefs().getSetSynchronously("subscribed_push_channels"));
        assertEquals(DEFAULTS, PushTest.topics(activity));

        Menu.openSettingsEntry(activity, "Push-Benachrichtigungen");
        AppHost.click(activity, R.id.config_confirm);
        // Confirming closes the channel screen asynchronously, so the check waits until it is
        // gone.
        AppHost.runUntil(() -> !(activity.getTopFragment() instanceof NotificationFragment), 5000);

        assertEquals(DEFAULTS, PushTest.topics(activity));
    }

    /** Skipping the onboarding's channels unsubscribes; confirming them later subscribes with the stored set. */
    @Test
    public void skippedOnboardingUnsubscribesUntilChannelsAreConfirmed() throws Exception {
        // Walks the first run by hand with a long timeout, since the channel screen must be
        // cancelled rather than confirmed.
        AppHost.startBackend();
        ActivityController<MainActivity> app = Menu.launchNew();
        MainActivity activity = app.get();
        AppHost.chooseConsent(app, true);
        AppHost.runUntil(() -> activity.getTopFragment() instanceof NotificationFragment, 20000);
        AppHost.click(activity, R.id.config_cancel);
        AppHost.runUntil(() -> activity.getTopFragment() instanceof MainFragment, 20000);
        assertFalse(CleverPush.getInstance(activity).isSubscribed());
        // An unsubscribed user reads as an empty set, because topics falls back to Set.of().
        assertEquals(Set.of(), PushTest.topics(activity));

        Menu.openSettingsEntry(activity, "Push-Benachrichtigungen");
        AppHost.click(activity, R.id.config_confirm);
        // Subscribing happens after the confirm returns, so the test waits until topics appear.
        AppHost.runUntil(() -> !PushTest.topics(activity).isEmpty(), 5000);

        assertTrue(CleverPush.getInstance(activity).isSubscribed());
        assertEquals(DEFAULTS, PushTest.topics(activity));
    }

    /** A channel that follows a channel group gets space above its row. */
    @Test
    public void channelAfterAGroupHasSpaceAbove() throws Exception {
        MainActivity activity = Menu.start(true).get();
        Menu.openSettingsEntry(activity, "Push-Benachrichtigungen");

        View row = Menu.switchOf(activity, "Aus der Region");
        // switchOf returns the toggle, but the margin sits on the enclosing
        // notification_channel_container, so the walk climbs up to it.
        while (row.getId() != R.id.notification_channel_container) {
            row = (View) row.getParent();
        }
        // dpToPx turns the expected 16 dp into pixels for the test's screen density.
        assertEquals(LayoutUtils.dpToPx(16), ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).topMargin);
    }

    /** Until the privacy screen was seen, the CleverPush and Analytics switches take the config's default states. */
    @Test
    public void switchesTakeTheConfiguredDefaults() throws Exception {
        MainActivity activity = Menu.start(true).get();
        boolean cleverPushDefault = App.getFirebaseDataHolder().config.firebaseCleverPushSettings.defaultCleverPushSwitchState;
        boolean analyticsDefault = App.getFirebaseDataHolder().config.firebaseCleverPushSettings.defaultFirebaseSwitchState;
        // Each fallback is the opposite of the expected default, so a check passes only if a value
        // was actually stored. The CleverPush consent lives in the default preferences, Analytics
        // in the app's own module.
        assertEquals(cleverPushDefault, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cleverpush_tracking_consent", !cleverPushDefault));
        assertEquals(analyticsDefault, Menu.prefs().getBooleanSynchronously("googleAndFirebaseAnalytics", !analyticsDefault));

        Menu.openSettingsEntry(activity, "Datenschutz");
        AppHost.runUntil(() -> activity.getTopFragment() instanceof TrackingFragment, 5000);

        assertEquals(cleverPushDefault, Menu.switchOf(activity, "CleverPush").isChecked());
    }

    /** The channel screen that the edition choice opens during the onboarding is the onboarding's own. */
    @Test
    public void editionChoiceOpensTheOnboardingChannelScreen() throws Exception {
        MainActivity activity = Menu.start(true).get();
        activity.openConfiguration();
        AppHost.runUntil(() -> activity.getTopFragment() instanceof ConfigurationRessortFragment, 5000);

        ((ConfigurationRessortFragment) activity.getTopFragment())
                .onInitialCleverpushSubscribeFinished(App.getFirebaseDataHolder().config.firebaseCleverPushSettings);
        // The callback is called above as a finished first subscription would call it, and it
        // moves on to the channel screen.
        AppHost.runUntil(() -> activity.getTopFragment() instanceof NotificationFragment, 5000);

        TextView confirm = (TextView) AppHost.findShown(activity.getWindow().getDecorView(), R.id.config_confirm);
        // Only the onboarding's channel screen labels its confirm button with this string.
        assertEquals(activity.getString(R.string.allow_push_text_onboarding_and_continue), confirm.getText().toString());
    }
}
