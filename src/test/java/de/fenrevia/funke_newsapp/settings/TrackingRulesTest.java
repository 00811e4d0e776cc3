package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import backend.NewsBackend;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracking rules: what TrackingRepository sends with and without consent, and the switches that steer it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    /** With consent, an event reaches the collector with its screen as category and its name as action. */
    @Test
    public void withConsentEventsCarryScreenAndAction() throws Exception {
        MainActivity activity = Menu.start(true).get();
        Menu.openMenuLink(activity, "Impressum");
        AppHost.runUntil(() -> activity.getTopFragment() instanceof WebsiteFragment, 5000);
        // Counts the matching events before the click, so events already collected cannot satisfy
        // the check below.
        long before = events("\"action\":\"teilen\"");

        AppHost.click(activity, R.id.website_share_click_area);

        // The category is "ArticleScreen" even though the share comes from the web page.
        assertTrue(AppHost.runUntil(() -> events("\"category\":\"ArticleScreen\",\"action\":\"teilen\"") > before, 5000));
    }

    /** The CleverPush switch hands its state to CleverPush's own tracking consent. */
    @Test
    public void cleverPushSwitchSetsItsTrackingConsent() throws Exception {
        MainActivity activity = Menu.start(true).get();
        Menu.openPrivacy(activity);
        // Reads the switch's state first, so the test holds whether it starts on or off.
        boolean on = Menu.switchOf(activity, "CleverPush").isChecked();

        Menu.switchOf(activity, "CleverPush").performClick();

        // Passing `on` as the fallback makes a missing key fail the check, so each key must exist
        // and hold the flipped state.
        assertTrue(on != PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cleverpush_tracking_consent", on));
        assertTrue(on != Menu.prefs().getBooleanSynchronously("cleverpush", on));
    }

    /**
     * A plain substring match on each collected event, so the fragment must match the event's text
     * exactly, key order included.
     */
    private static long events(String part) {
        return NewsBackend.snowplowEvents().stream().filter(e -> e.contains(part)).count();
    }
}
