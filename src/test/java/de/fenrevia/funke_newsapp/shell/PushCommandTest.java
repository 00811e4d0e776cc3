/*
 * Tests that deliver pushes carrying command URLs through CleverPush.receiveNotification and check
 * the app's reaction. In one, a maintenance window is shown after the activity goes through its
 * lifecycle; in the other, a config reload finishes the activity and starts it anew. The @Before
 * hook starts each test in a new process with the served config unchanged, and push wraps the URL
 * in a Notification and then runs AppHost for 300 ms.
 */
package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenanceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the remote commands a push brings: a maintenance window and the config reload. */
@RunWith(RobolectricTestRunner.class)
public class PushCommandTest {

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess(config -> { });
    }

    /** A maintenance push for the current time shows the maintenance screen with its texts when the user returns. */
    @Test
    public void maintenancePushShowsMaintenanceScreen() throws Exception {
        ActivityController<MainActivity> app = Shell.startPastFirstRun();
        long now = System.currentTimeMillis() / 1000;

        // The window runs from 60 s ago to an hour ahead, in epoch seconds, and its texts are
        // URL-encoded with %20 for spaces; the checks below expect them decoded.
        push(app, "newsapp://maintenance?start=" + (now - 60) + "&end=" + (now + 3600)
                + "&title=Wartung%20am%20Server&message=Gleich%20geht%20es%20weiter.");
        // The screen only changes when the user returns, which this lifecycle cycle simulates.
        app.pause().stop().restart().start().resume();

        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof MaintenanceFragment, 10000));
        assertTrue(AppHost.shownTexts(app.get().getWindow().getDecorView()).contains("Wartung am Server"));
        assertTrue(AppHost.shownTexts(app.get().getWindow().getDecorView()).contains("Gleich geht es weiter."));
    }

    /** The reload push restarts the app, which then shows the template's new values. */
    @Test
    public void reloadPushRestartsWithNewConfig() throws Exception {
        ActivityController<MainActivity> app = Shell.startPastFirstRun();
        // The served config is changed before the push, so only the restarted app can load the
        // first tab's new title "Aktuell"; the running activity still holds the old one.
        AppHost.serveConfig(config -> config.getAsJsonArray("tabBarConfiguration").get(0).getAsJsonObject().addProperty("title", "Aktuell"));

        push(app, "newsapp://reloadconfig");

        // The reload push finishes the activity and records a new MainActivity start, which the
        // test launches itself.
        assertTrue(app.get().isFinishing());
        Intent restart = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        ActivityController<MainActivity> restarted = AppHost.launch(restart);
        // Waits up to 20 s for both the shell and the new title, since the shell alone could
        // appear before the new text does.
        assertTrue(AppHost.runUntil(() -> restarted.get().getTopFragment() instanceof MainFragment
                && AppHost.shownTexts(restarted.get().getWindow().getDecorView()).contains("Aktuell"), 20000));
    }

    /**
     * The URL goes in as the notification's fourth argument, next to the "command" id and empty
     * texts.
     */
    private static void push(ActivityController<MainActivity> app, String url) {
        CleverPush.getInstance(app.get()).receiveNotification(new Notification("command", "", "", url, null, null));
        AppHost.run(300);
    }
}
