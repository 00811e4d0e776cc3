package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.NewsBackend;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 30 and 31: the cookie consent layer, the privacy settings and the tracking they allow. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** Accepting all in the first run's layer turns tracking on: screen views reach Snowplow's collector. */
    @Test
    public void acceptAllTurnsTrackingOn() throws Exception {
        MainActivity activity = Menu.start(true).get();
        // Counted before, because the first run may already have sent screen views. Only an
        // increase proves this opening was tracked.
        long before = screenViews("TrackingScreen");

        Menu.openPrivacy(activity);

        // The privacy screen itself reports as "TrackingScreen".
        assertTrue(AppHost.runUntil(() -> screenViews("TrackingScreen") > before, 10000));
    }

    /** Rejecting all keeps tracking off: no screen view is sent. */
    @Test
    public void rejectAllKeepsTrackingOff() throws Exception {
        MainActivity activity = Menu.start(false).get();
        // Compared with the count at this point, since earlier events stay in the list.
        int before = NewsBackend.snowplowEvents().size();

        Menu.openPrivacy(activity);

        // runUntil must run out the whole 2 seconds with no new event, so this wait bounds the
        // proof and the test's length.
        assertFalse(AppHost.runUntil(() -> NewsBackend.snowplowEvents().size() > before, 2000));
    }

    /** Switching a system without consent management on is stored and still shows on when the screen reopens. */
    @Test
    public void switchingCrashlyticsOnIsStored() throws Exception {
        MainActivity activity = Menu.start(false).get();
        Menu.openPrivacy(activity);

        // Starting with rejection leaves Crashlytics off, so this click switches it on.
        Menu.switchOf(activity, "Firebase Crashlytics").performClick();
        // Closing and reopening rebuilds the switches, so the check below reads the stored state
        // and not the old view.
        AppHost.click(activity, R.id.closeButton);
        Menu.openPrivacy(activity);

        assertTrue(Menu.prefs().getBooleanSynchronously("firebaseCrashlytics", false));
        assertTrue(Menu.switchOf(activity, "Firebase Crashlytics").isChecked());
    }

    /** The side menu's cookie entry reopens the layer; rejecting there stops the screen views. */
    @Test
    public void cookieEntryReopensTheLayer() throws Exception {
        ActivityController<MainActivity> app = Menu.start(true);
        MainActivity activity = app.get();
        // Clears the starts left by the first run, so the layer the entry opens is the one
        // chooseConsent acts on.
        Menu.drainStarted(activity);

        Menu.openSettingsEntry(activity, "Cookie-Einstellungen");
        AppHost.chooseConsent(app, false);
        // Choosing in the layer returns to the main screen.
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        int before = NewsBackend.snowplowEvents().size();
        Menu.openPrivacy(activity);

        assertFalse(AppHost.runUntil(() -> NewsBackend.snowplowEvents().size() > before, 2000));
    }

    private static long screenViews(String screen) {
        // Matches the raw event text. The quotes keep a screen name from matching as part of a
        // longer one.
        return NewsBackend.snowplowEvents().stream().filter(e -> e.contains("\"screen_view\"") && e.contains("\"" + screen + "\"")).count();
    }
}
