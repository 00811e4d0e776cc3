package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The stored settings: the not-found marker, set copies and the ressort selection keys. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * The edition choice is stored under a key built the same way as the ressort keys, yet the
     * reset keeps it.
     */
    private static final String PAPER_SELECTION = Util.getRessortIdKey("paperselection");

    private SharedPreferencesModule prefs;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
    }

    /** A missing string reads as the marker every caller compares with, unless the caller gives a default. */
    @Test
    public void missingStringReadsKeyNotFound() {
        // A missing string without a default reads as this marker, not as null.
        assertEquals("shared.preferences.keyNotFound", prefs.getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
        assertEquals("", prefs.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", ""));
    }

    /** A read set may be changed without changing the stored one, and storing copies the caller's set. */
    @Test
    public void setsAreCopies() {
        // A mutable copy, because Set.of is immutable and the test adds to the set after storing
        // it.
        Set<String> channels = new HashSet<>(Set.of("eilmeldungen"));
        prefs.putSetSynchronously("subscribed_push_channels", channels);
        channels.add("sport");
        Set<String> read = prefs.getSetSynchronously("subscribed_push_channels");
        // Changing the set that was read must not reach the stored one.
        read.add("region");

        assertEquals(Set.of("eilmeldungen"), prefs.getSetSynchronously("subscribed_push_channels"));
        // A missing set reads as an empty set, not as null.
        assertEquals(Set.of(), prefs.getSetSynchronously("missing"));
    }

    /** A new edition clears every ressort's sub-ressort choice but keeps the edition choice itself. */
    @Test
    public void resetKeepsOnlyThePaperSelection() {
        prefs.putStringSynchronously(PAPER_SELECTION, "land");
        prefs.putStringSynchronously(Util.getRessortIdKey("region"), "region-nord");
        // The current edition key is not a ressort key, and the reset keeps it as well.
        prefs.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", "land");

        Util.resetSubressortsIdsFromSharedPreference();

        assertEquals("shared.preferences.keyNotFound", prefs.getStringSynchronously(Util.getRessortIdKey("region")));
        assertEquals("land", prefs.getStringSynchronously(PAPER_SELECTION));
        assertEquals("land", prefs.getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
    }

    /** A ressort choice stored as the marker and a comma is left as it is, and the start goes on to the teasers. */
    @Test
    public void markerWithCommaSurvivesTheStart() throws Exception {
        // A stored value made of the marker plus a comma must stay untouched and must not stop the
        // start.
        prefs.putStringSynchronously(Util.getRessortIdKey("politik"), "shared.preferences.keyNotFound,");

        MainActivity app = AppHost.start(config -> { }, true).get();

        assertTrue(AppHost.runUntil(() -> AppHost.shownTexts(app.getWindow().getDecorView()).contains("Stadtrat beschließt Haushalt für 2025"), 20000));
        assertEquals("shared.preferences.keyNotFound,", prefs.getStringSynchronously(Util.getRessortIdKey("politik")));
    }

    /** A stored edition the config no longer lists is replaced by the default edition at the start. */
    @Test
    public void unknownStoredEditionFallsBackToDefault() throws Exception {
        // The backend and config are set up before the values are stored, and the app is launched
        // only after they are in place.
        AppHost.startBackend();
        AppHost.serveConfig(config -> { });
        prefs.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", "alt");
        prefs.putStringSynchronously(PAPER_SELECTION, "alt");

        AppHost.launch(null);

        // The result is ignored here. The assertions below report a failure.
        AppHost.runUntil(() -> "hao".equals(prefs.getStringSynchronously("CURRENT_LOCAL_EDITION_ID")), 10000);
        assertEquals("hao", prefs.getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
        assertEquals("hao", prefs.getStringSynchronously(PAPER_SELECTION));
        // The in-memory current edition switches too, not only the stored keys.
        assertEquals("hao", ConfigurationManager.getInstance().getCurrentLocalEdition().id);
    }
}
