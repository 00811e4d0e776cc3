/*
 * Checks how the config's custom cookies reach the WebView cookie store when the MyCard web area
 * opens, and how the names written are remembered under "last_custom_cookies". Both tests finish
 * the first run with consent accepted and open MyCard through the bottom navigation. The second
 * test then empties the config's cookie list in memory and reaches MyCard again by way of the
 * Nachrichten tab, so the cookie step runs a second time against the changed list.
 */
package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.mycard.MyCardFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Set;

/** Cookie rules: CookieHelper.adjustCookies writes the config's custom cookies and clears those it dropped. */
@RunWith(RobolectricTestRunner.class)
public class CookieRulesTest {

    private static final String PAGE = AppHost.BACKEND + "/mycard/";

    /** Opening a web area sets each custom cookie of the config for the cookie domains and remembers their names. */
    @Test
    public void webAreaGetsTheConfiguredCustomCookies() throws Exception {
        MainActivity activity = Menu.start(true).get();

        openMyCard(activity);

        // getCookie gives null when no cookie matches the URL; String.valueOf turns that into
        // "null", so the check fails instead of throwing.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(PAGE)).contains("newsapp_user="));
        assertEquals(Set.of("newsapp_user"), Menu.prefs().getSetSynchronously("last_custom_cookies"));
    }

    /** A custom cookie the config no longer names is cleared; a page's own cookie stays. */
    @Test
    public void droppedCustomCookieIsCleared() throws Exception {
        MainActivity activity = Menu.start(true).get();
        openMyCard(activity);
        // One custom cookie with a new value and one cookie the config never named, so the second
        // open can be shown to remove only the first.
        CookieManager.getInstance().setCookie(PAGE, "newsapp_user=alt");
        CookieManager.getInstance().setCookie(PAGE, "sitzung=xyz");
        App.getFirebaseDataHolder().config.customCookies = new ArrayList<>();

        AppHost.tapText(activity.findViewById(R.id.bottom_navigation), "Nachrichten");
        AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof RessortPagerFragment, 5000);
        openMyCard(activity);

        String cookies = CookieManager.getInstance().getCookie(PAGE);
        assertFalse(cookies.contains("newsapp_user=alt"));
        assertTrue(cookies.contains("sitzung=xyz"));
        // The stored names follow the config, so an empty cookie list leaves an empty set.
        assertEquals(Set.of(), Menu.prefs().getSetSynchronously("last_custom_cookies"));
    }

    private static void openMyCard(MainActivity activity) {
        AppHost.tapText(activity.findViewById(R.id.bottom_navigation), "MyCard");
        AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof MyCardFragment, 5000);
    }
}
