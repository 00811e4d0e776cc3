/*
 * Robolectric tests that put MainActivity on one screen, press back and check the fragment on top
 * and whether the activity is finishing. The screens are the ressort pager, a pushed article, a
 * bottom tab, the open side menu, splash, maintenance and the offline start. The @Before hook
 * starts each test in a new process with the served config left unchanged. Most presses go through
 * back, which calls onBackPressed and then runs AppHost for 500 ms before any assertion.
 */
package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenanceFragment;
import de.fenrevia.funke_newsapp.presentation.page.noconnection.NoConnectionFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.splash.SplashFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 34: what the back button does on each screen (BaseActivity.onBackPressed). */
@RunWith(RobolectricTestRunner.class)
public class BackButtonTest {

    @Before
    public void newProcess() throws Exception {
        // The empty lambda edits nothing, so the config is served as it stands.
        AppHost.newProcess(config -> { });
    }

    /** On the ressort pager back leaves the app. */
    @Test
    public void backOnRessortPagerFinishes() throws Exception {
        // startPastFirstRun returns a controller; get() yields the activity already showing the
        // shell.
        MainActivity activity = Shell.startPastFirstRun().get();

        back(activity);

        assertTrue(activity.isFinishing());
    }

    /** On a screen pushed above the shell (an article) back returns to the shell. */
    @Test
    public void backOnPushedScreenGoesBack() throws Exception {
        MainActivity activity = Shell.startPastFirstRun().get();
        // Waits up to 20 s for the teaser before tapping it, and the pager check that follows
        // proves the back press really starts from the article.
        AppHost.runUntil(() -> AppHost.shownTexts(activity.getWindow().getDecorView()).contains("Stadtrat beschließt Haushalt für 2025"), 20000);
        AppHost.tapText(activity.getWindow().getDecorView(), "Stadtrat beschließt Haushalt für 2025");
        assertTrue(AppHost.runUntil(() -> activity.getTopFragment() instanceof ArticlePagerFragment, 10000));

        back(activity);

        // Back pops only the article: the shell is on top again and still holds the ressort pager,
        // not some other child.
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        assertTrue(AppHost.shellChild(activity) instanceof RessortPagerFragment);
        assertFalse(activity.isFinishing());
    }

    /** On a bottom tab's screen back returns to the ressort pager and its tab (issue 12 items 19 and 20). */
    @Test
    public void backOnTabScreenReturnsToPager() throws Exception {
        MainActivity activity = Shell.startPastFirstRun().get();
        // Switching to this tab replaces the shell's child, so the checks below show that back
        // restores the pager and also re-checks the "Nachrichten" tab.
        Shell.tapTab(activity, "Meine Inhalte");

        back(activity);

        assertTrue(activity.getTopFragment() instanceof MainFragment);
        assertTrue(AppHost.shellChild(activity) instanceof RessortPagerFragment);
        assertTrue(Shell.tab(activity, "Nachrichten").getItemData().isChecked());
        assertFalse(activity.isFinishing());
    }

    /** With the side menu open back closes it and stays in the shell. */
    @Test
    public void backClosesSideMenu() throws Exception {
        MainActivity activity = Shell.startPastFirstRun().get();
        // The decor view is kept so that AppHost.frames can draw it while the drawer animates.
        View window = activity.getWindow().getDecorView();
        ((MainFragment) activity.getTopFragment()).toggleDrawer();
        // A second of frames lets the drawer finish opening before back is pressed.
        AppHost.frames(window, 1000);

        // onBackPressed is called directly instead of through back, so that frames rather than run
        // advances the closing drawer.
        activity.onBackPressed();
        AppHost.frames(window, 1000);

        // The menu's "EINSTELLUNGEN" heading no longer being shown is what proves the drawer
        // closed.
        assertFalse(AppHost.shownTexts(window).contains("EINSTELLUNGEN"));
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        assertFalse(activity.isFinishing());
    }

    /** On the splash and the maintenance screen back does nothing. */
    @Test
    public void backIgnoredOnSplashAndMaintenance() throws Exception {
        // Launched with a null Intent and without passing the first run, so the splash stays on
        // top for the first back press.
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.runUntil(() -> app.get().getTopFragment() instanceof SplashFragment, 10000);
        back(app.get());
        assertTrue(app.get().getTopFragment() instanceof SplashFragment);

        AppHost.passFirstRun(app, true);
        // The window below is set in epoch seconds: with now = 1000 it runs from 940 to 4600, so
        // the current time lies inside it.
        long now = System.currentTimeMillis() / 1000;
        CleverPush.getInstance(app.get()).receiveNotification(new Notification("maintenance", "", "",
                "newsapp://maintenance?start=" + (now - 60) + "&end=" + (now + 3600), null, null));
        // Cycling the activity through pause, stop, restart, start and resume stands in for the
        // user returning, after which the maintenance screen is awaited.
        app.pause().stop().restart().start().resume();
        AppHost.runUntil(() -> app.get().getTopFragment() instanceof MaintenanceFragment, 10000);
        back(app.get());

        assertTrue(app.get().getTopFragment() instanceof MaintenanceFragment);
        assertFalse(app.get().isFinishing());
    }

    /** On the offline screen of the start back leaves the app. */
    @Test
    public void backOnStartOfflineScreenFinishes() {
        // Connectivity is switched off before launch, so the start ends on the offline screen.
        Shell.setOnline(false);
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.runUntil(() -> app.get().getTopFragment() instanceof NoConnectionFragment, 10000);

        back(app.get());

        assertTrue(app.get().isFinishing());
    }

    /**
     * Every press except the drawer one goes through this helper, so each assertion sees the state
     * after 500 ms of run time.
     */
    private static void back(MainActivity activity) {
        activity.onBackPressed();
        AppHost.run(500);
    }
}
