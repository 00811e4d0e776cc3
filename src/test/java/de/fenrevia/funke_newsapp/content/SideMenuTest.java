package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.NewsBackend;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The side menu: its ressort tree, meta links, search box, settings entries and the staging PIN; the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /** A ressort with sub-ressorts expands in the menu; a sub-ressort opens with its teasers. */
    @Test
    public void ressortTreeExpandsAndOpensSubRessort() throws Exception {
        MainActivity app = Reader.start().get();
        RecyclerView ressorts = Reader.openMenu(app).findViewById(R.id.menu_ressorts_recycler_view);
        // Collapsed, the tree does not list sub-ressorts.
        assertFalse(Reader.rowTexts(ressorts).contains("Altbrück-Nord"));

        Reader.tapRow(ressorts, "Region");
        assertTrue(Reader.rowTexts(ressorts).containsAll(List.of("Region", "Altbrück-Nord", "Altbrück-Süd")));
        Reader.tapRow(ressorts, "Altbrück-Süd");

        // A sub-ressort from the menu opens as a ressort page of its own.
        SingleRessortFragment region = Reader.onTop(app, SingleRessortFragment.class);
        Reader.rowWith(Reader.teasers(region), "Deich im Süden wird um einen Meter erhöht");
    }

    /** A meta link opens the in-app web page: its title shown, its URL loaded; back closes it. */
    @Test
    public void metaLinkOpensInAppWebPage() throws Exception {
        MainActivity app = Reader.start().get();
        // Meta links sit in the same list as the ressorts.
        Reader.tapRow(Reader.openMenu(app).findViewById(R.id.menu_ressorts_recycler_view), "Impressum");

        WebsiteFragment website = Reader.onTop(app, WebsiteFragment.class);
        assertTrue(AppHost.findText(website.requireView(), "Impressum") != null);
        WebView page = website.requireView().findViewById(R.id.website_webview);
        assertEquals("http://localhost:8095/page/impressum.html", shadowOf(page).getLastLoadedUrl());

        AppHost.click(app, R.id.website_back_click_area);
        // Back must return to the main screen, not just close the web view.
        AppHost.runUntil(() -> app.getTopFragment() instanceof MainFragment, 5000);
        assertTrue(app.getTopFragment() instanceof MainFragment);
    }

    /** A term typed into the search box and sent with the search key lists its hits; a hit opens its article. */
    @Test
    public void searchBoxResultOpensArticle() throws Exception {
        MainActivity app = Reader.start().get();
        EditText box = Reader.openMenu(app).findViewById(R.id.drawer_text_input);
        box.setText("Deich");
        // Sending the search action to the editor stands for the search key on the keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchResultFragment results = Reader.onTop(app, SearchResultFragment.class);
        Reader.tapRow(Reader.teasers(results), "Deich im Süden wird um einen Meter erhöht");

        ArticlePagerFragment pager = Reader.onTop(app, ArticlePagerFragment.class);
        // Only the start is checked, so anything that follows the article path does not matter.
        assertTrue(Reader.loadedUrl(Reader.shownArticle(pager)).startsWith("http://localhost:8095/article/deich-sued.html"));
    }

    /** The settings entries open their screens, the bookmarks entry among them. */
    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        MainActivity app = Reader.start().get();
        openSetting(app, "Schriftgröße", ArticleFontManageFragment.class);
        openSetting(app, "Merkliste", BookmarksFragment.class);
        openSetting(app, "Push-Benachrichtigungen", NotificationFragment.class);
    }

    /** The closed bookmarks screen leaves no back stack listener on the activity that would keep it. */
    @Test
    public void closedBookmarksScreenLeavesNoListener() throws Exception {
        MainActivity app = Reader.start().get();
        openSetting(app, "Merkliste", BookmarksFragment.class);

        // The fragment manager keeps its back stack listeners in a private field, so the list is
        // read by reflection.
        Field listeners = FragmentManager.class.getDeclaredField("mBackStackChangeListeners");
        listeners.setAccessible(true);
        // An empty list, so no screen at all may leave a listener behind once it has closed.
        assertEquals(List.of(), listeners.get(app.getSupportFragmentManager()));
    }

    /**
     * Opens one settings screen and goes back, ending on the main screen so that the next call
     * starts from the same place.
     */
    private static void openSetting(MainActivity app, String title, Class<? extends Fragment> screen) {
        View menu = Reader.openMenu(app);
        // The settings entries are listed only once the EINSTELLUNGEN section has been opened.
        AppHost.tapText(menu, "EINSTELLUNGEN");
        Reader.tapRow(menu.findViewById(R.id.menu_settings_recycler_view), title);
        Reader.onTop(app, screen);
        app.onBackPressed();
        AppHost.runUntil(() -> app.getTopFragment() instanceof MainFragment, 5000);
    }

    /** After the app was in the background, one full opening of the menu is tracked once. */
    @Test
    public void menuOpenedAfterBackgroundIsTrackedOnce() throws Exception {
        ActivityController<MainActivity> app = Reader.start();
        // A full trip into the background and back; the baseline is taken afterwards, so events
        // sent on resume do not count.
        app.pause().stop();
        app.start().resume();
        long before = drawerEvents();

        Reader.openMenu(app.get());
        // Tracking events arrive after a delay, so the count waits one second.
        AppHost.run(1000);

        assertEquals(before + 1, drawerEvents());
    }

    /** A config without an edition list, with an edition stored from before, still builds the settings menu. */
    @Test
    public void settingsMenuWithoutEditionList() throws Exception {
        // The first start stores an edition; the new process keeps that but gets a config without
        // the localEditions key.
        Reader.start().pause().stop().destroy();
        AppHost.newProcess(config -> config.remove("localEditions"));
        MainActivity app = AppHost.launch(null).get();
        // A cold launch has to wait for the main screen before the menu can be opened.
        AppHost.runUntil(() -> app.getTopFragment() instanceof MainFragment, 20000);

        View menu = Reader.openMenu(app);
        AppHost.tapText(menu, "EINSTELLUNGEN");

        assertTrue(Reader.rowTexts(menu.findViewById(R.id.menu_settings_recycler_view)).contains("Merkliste"));
    }

    /** Ten taps on the version number ask for the PIN; the right PIN stores the staging flag and restarts. */
    @Test
    public void stagingPinSwitchesToStaging() throws Exception {
        MainActivity app = Reader.start().get();
        SharedPreferences prefs = App.getComponent().getDataModule().getSharedPreferencesModule().wrapper.getSharedPreferences();
        View version = Reader.openMenu(app).findViewById(R.id.version_number);
        // Exactly ten taps are needed to ask for the PIN.
        for (int tap = 0; tap < 10; tap++) {
            version.performClick();
        }
        AppHost.run(300);
        // Polls until a dialog with the PIN input is shown.
        View pinAlert = Reader.await("PIN alert", () -> AppHost.shownDialog() == null ? null : AppHost.shownDialog().findViewById(R.id.pin_alert_input));
        ((EditText) pinAlert).setText("pp_service");
        AppHost.shownDialog().findViewById(R.id.pin_alert_button).performClick();
        AppHost.run(1000);

        // After the right PIN the staging flag is stored, MainActivity is started again and the
        // cached config is gone.
        assertTrue(prefs.getBoolean("isStaging", false));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(prefs.contains("firebase_cached_config"));
    }

    private static long drawerEvents() {
        // The match is on the JSON text itself, so the events must be written without spaces
        // around the colon.
        return NewsBackend.snowplowEvents().stream().filter(e -> e.contains("\"category\":\"DrawerScreen\"")).count();
    }
}
