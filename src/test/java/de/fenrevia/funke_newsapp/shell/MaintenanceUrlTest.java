package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fenrevia.funke_newsapp.presentation.page.maintenance.IRemoteCommand;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.PlannedMaintenanceConfig;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.ReloadFirebaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

/** The remote commands in a push URL that MaintenancePresenter parses, and the kept maintenance window. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceUrlTest {

    /**
     * In seconds, like the start and end parameters. Fixed once for the class, which suits windows
     * whose edges are at least 60 s away.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    /** A window that has ended or not yet begun is kept but not shown. */
    @Test
    public void windowOutsideNowIsNotShown() {
        // The first window ended an hour ago and the second begins in an hour. Both are saved, but
        // cachedConfig returns null for them.
        assertNull(save("newsapp://maintenance?start=" + (NOW - 7200) + "&end=" + (NOW - 3600)));
        assertNull(save("newsapp://maintenance?start=" + (NOW + 3600) + "&end=" + (NOW + 7200)));
    }

    /** A current window is shown with its times in milliseconds and its texts. */
    @Test
    public void currentWindowIsShown() {
        PlannedMaintenanceConfig config = save("newsapp://maintenance?start=" + (NOW - 60) + "&end=" + (NOW + 60) + "&title=Wartung&message=Bis%20gleich");

        // The URL gives seconds and the config holds milliseconds: (NOW + 60) * 1000.
        assertEquals((NOW + 60) * 1000, config.getEnd());
        assertEquals("Wartung", config.getTitle());
        // %20 in the URL is decoded to a space.
        assertEquals("Bis gleich", config.getMessage());
    }

    /** The reload command is a command (no news broadcast). */
    @Test
    public void reloadCommand() {
        Pair<IRemoteCommand, Boolean> parsed = MaintenancePresenter.Companion.createConfig("newsapp://reloadconfig");

        // The second value is true for a command, which means the push is not broadcast as news.
        assertSame(ReloadFirebaseConfig.INSTANCE, parsed.getFirst());
        assertTrue(parsed.getSecond());
    }

    /** An article link or another deep link is no command and stays a news push. */
    @Test
    public void urlThatIsNoCommand() {
        // A news link counts as no command in both the http and the newsapp scheme: the result is
        // null and false.
        for (String url : new String[]{"http://localhost:8095/article/sv-derby.html", "newsapp://localhost:8095/article/sv-derby.html"}) {
            Pair<IRemoteCommand, Boolean> parsed = MaintenancePresenter.Companion.createConfig(url);
            assertNull(url, parsed.getFirst());
            assertFalse(url, parsed.getSecond());
        }
    }

    /** A maintenance URL without its times is a command that announces nothing. */
    @Test
    public void maintenanceWithoutTimes() {
        Pair<IRemoteCommand, Boolean> parsed = MaintenancePresenter.Companion.createConfig("newsapp://maintenance?title=Wartung");

        // Without start and end there is no window to keep, but the URL still counts as a command,
        // so it is not broadcast as news.
        assertNull(parsed.getFirst());
        assertTrue(parsed.getSecond());
    }

    private static PlannedMaintenanceConfig save(String url) {
        // The cast assumes createConfig gave a maintenance window or null. Any other command would
        // fail here.
        MaintenancePresenter.Companion.saveConfig((PlannedMaintenanceConfig) MaintenancePresenter.Companion.createConfig(url).getFirst());
        return MaintenancePresenter.Companion.cachedConfig();
    }
}
