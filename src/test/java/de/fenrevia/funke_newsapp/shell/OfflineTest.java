/*
 * Robolectric test for the start while offline. It launches MainActivity with connectivity off,
 * presses retry once while still offline and once after going online, and then launches the
 * restart Intent the activity recorded. The @Before hook gives the run a new process with the
 * served config unchanged.
 */
package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.noconnection.NoConnectionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6: the offline screen at the start and its retry. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess(config -> { });
    }

    /** Offline the app shows the offline screen; retry keeps it while offline and restarts into the shell once online. */
    @Test
    public void offlineScreenAndRetry() {
        // Must precede launch, or the start would not end on the offline screen.
        Shell.setOnline(false);
        ActivityController<MainActivity> app = AppHost.launch(null);
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof NoConnectionFragment, 10000));

        // Retry while still offline must leave the offline screen in place and show the
        // not-yet-connected message.
        AppHost.click(app.get(), R.id.no_connection_retry_button);
        assertTrue(AppHost.shownTexts(app.get().getWindow().getDecorView()).contains("Es besteht noch keine Internetverbindung."));
        assertTrue(app.get().getTopFragment() instanceof NoConnectionFragment);

        Shell.setOnline(true);
        AppHost.click(app.get(), R.id.no_connection_retry_button);

        // Once online, retry finishes this activity and starts a new MainActivity.
        assertTrue(app.get().isFinishing());
        Intent restart = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Robolectric only records started activities, so the test launches the recorded Intent
        // itself and passes the first run to reach the shell.
        ActivityController<MainActivity> restarted = AppHost.launch(restart);
        AppHost.passFirstRun(restarted, true);
        assertTrue(restarted.get().getTopFragment() instanceof MainFragment);
    }
}
