/*
 * Exercises the push channel settings, the notification permission prompt and the push inbox. Each
 * test finishes the first run with consent accepted and reaches its screen through the side menu's
 * settings tab. Notifications are fed straight into CleverPush with receive, which spaces them in
 * time so their order is fixed. topics reads CleverPush's topic set from the default preferences
 * and is shared with PushChannelRulesTest; loadedArticle reads the last URL of the article WebView
 * on screen. The inbox tap starts MainActivity with an intent, which the test then hands to the
 * running activity through newIntent.
 */
package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Set;

/** Jobs 28 and 29: the push channel settings and the push inbox. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A channel switched off in the settings is left out of the stored set and of CleverPush's topics. */
    @Test
    public void channelSwitchedOffLeavesTheTopics() throws Exception {
        MainActivity activity = Menu.start(true).get();
        Menu.openSettingsEntry(activity, "Push-Benachrichtigungen");
        AppHost.runUntil(() -> activity.getTopFragment() instanceof NotificationFragment, 5000);

        // Starting from the defaults eilmeldungen and sport-fussball, switching Eilmeldungen off
        // leaves only sport-fussball.
        Menu.switchOf(activity, "Eilmeldungen").performClick();
        AppHost.click(activity, R.id.config_confirm);
        AppHost.runUntil(() -> !(activity.getTopFragment() instanceof NotificationFragment), 5000);

        assertEquals(Set.of("sport-fussball"), Menu.prefs().getSetSynchronously("subscribed_push_channels"));
        assertEquals(Set.of("sport-fussball"), topics(activity));
    }

    /** On Android 13 the screen asks for the permission until it is granted, and hints while notifications are off. */
    @Test
    public void asksForNotificationPermissionUntilGranted() throws Exception {
        MainActivity activity = Menu.start(true).get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // Kept to tell, by identity, whether opening the settings makes a new request; it is null
        // if the first run asked nothing.
        ShadowActivity.PermissionsRequest onboarding = shadowOf(activity).getLastRequestedPermission();

        Menu.openSettingsEntry(activity, "Push-Benachrichtigungen");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(onboarding, asked);
        // requestedPermissions is an array, so it is wrapped in a list to compare its contents.
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(asked.requestedPermissions));
        assertNotNull(AppHost.findText(activity.getWindow().getDecorView(), "Push-Benachrichtigungen sind ausgeschaltet"));
        // While notifications are off, the hint shows instead of the channel list.
        assertNull(AppHost.findShown(activity.getWindow().getDecorView(), R.id.configuration_list));

        AppHost.click(activity, R.id.closeButton);
        // With the permission granted and notifications enabled, the screen must neither ask again
        // nor show the hint.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(notifications).setNotificationsEnabled(true);
        Menu.openSettingsEntry(activity, "Push-Benachrichtigungen");

        // The same request object means no new request was made once the permission was granted.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertNotNull(AppHost.findShown(activity.getWindow().getDecorView(), R.id.configuration_list));
        assertNull(AppHost.findText(activity.getWindow().getDecorView(), "Push-Benachrichtigungen sind ausgeschaltet"));
    }

    /** Received notifications show in the inbox newest first, and a tap opens the article. */
    @Test
    public void inboxListsNewestFirstAndOpensTheArticle() throws Exception {
        ActivityController<MainActivity> app = Menu.start(true);
        MainActivity activity = app.get();
        receive(activity, "n1", "Stadtrat beschließt Haushalt für 2025", "stadtrat-haushalt");
        receive(activity, "n2", "SV Altbrück gewinnt das Derby", "sv-derby");

        Menu.openSettingsEntry(activity, "Push-Archiv");
        AppHost.runUntil(() -> AppHost.findText(activity.getWindow().getDecorView(), "SV Altbrück gewinnt das Derby") != null, 5000);
        View inbox = activity.findViewById(R.id.push_inbox_recycler_view);
        List<String> texts = AppHost.shownTexts(inbox);
        // Newest first: the second notification received must stand above the first.
        assertTrue(texts.indexOf("SV Altbrück gewinnt das Derby") < texts.indexOf("Stadtrat beschließt Haushalt für 2025"));

        AppHost.tapText(inbox, "Stadtrat beschließt Haushalt für 2025");
        // The tap starts MainActivity with an intent; newIntent hands it to the running activity,
        // which opens the article.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        app.newIntent(open);
        AppHost.runUntil(() -> activity.getTopFragment() instanceof ArticlePagerFragment, 10000);
        AppHost.runUntil(() -> loadedArticle(activity) != null, 10000);
        // Only the start is compared, since the loaded URL may carry more after the article path.
        assertTrue(loadedArticle(activity).startsWith(AppHost.BACKEND + "/article/stadtrat-haushalt.html"));
    }

    /** Delete all empties the inbox and shows its empty message. */
    @Test
    public void inboxDeleteAll() throws Exception {
        MainActivity activity = Menu.start(true).get();
        receive(activity, "n1", "Stadtrat beschließt Haushalt für 2025", "stadtrat-haushalt");
        Menu.openSettingsEntry(activity, "Push-Archiv");
        AppHost.runUntil(() -> activity.getTopFragment() instanceof PushInboxFragment, 5000);

        AppHost.click(activity, R.id.push_inbox_delete_all_btn);

        // Both CleverPush's stored list and the screen are checked: the empty message shows and
        // the list is hidden.
        assertTrue(CleverPush.getInstance(activity).getNotifications().isEmpty());
        assertNotNull(AppHost.findText(activity.getWindow().getDecorView(), "Sie haben noch keine Push-Benachrichtigungen erhalten."));
        assertNull(AppHost.findShown(activity.getWindow().getDecorView(), R.id.push_inbox_recycler_view));
    }

    private static void receive(MainActivity activity, String id, String title, String article) {
        long sent = System.currentTimeMillis();
        // Waits until the clock is more than 2 ms past the start, so two receipts in a row are at
        // least 3 ms apart and the later one is strictly newer.
        AppHost.runUntil(() -> System.currentTimeMillis() > sent + 2, 1000);
        // The title is passed in two places, and the URL points at the article on the backend that
        // the inbox tap opens.
        CleverPush.getInstance(activity).receiveNotification(
                new Notification(id, title, title, AppHost.BACKEND + "/article/" + article + ".html", null, null));
    }

    static Set<String> topics(Context context) {
        // Set.of() is returned when CleverPush has stored no topics, so an unsubscribed user gives
        // an empty set.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("cleverpush_subscription_topics", Set.of());
    }

    private static String loadedArticle(MainActivity activity) {
        View view = AppHost.findShown(activity.getWindow().getDecorView(), R.id.article_web_view);
        // Null while no article WebView is shown, which lets runUntil keep polling until one is.
        return view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
    }
}
