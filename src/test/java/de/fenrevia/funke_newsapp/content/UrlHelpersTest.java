package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.Util;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL and parameter helpers the article, link and menu jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UrlHelpersTest {

    private static final String ARTICLE = "http://localhost:8095/article/deich-sued.html";

    /** The consent string goes after the URL as its anchor; without one the URL stays as it is. */
    @Test
    public void addAnchorAppendsConsent() {
        // The consent string follows a "#", so it travels as the anchor and is never sent to the
        // server as part of the path or query.
        assertEquals(ARTICLE + "#cmpimport=abc", Util.addAnchor(ARTICLE, "cmpimport=abc"));
        // An empty consent string and a null one both return the URL unchanged, with no bare "#"
        // appended.
        assertEquals(ARTICLE, Util.addAnchor(ARTICLE, ""));
        assertEquals(ARTICLE, Util.addAnchor(ARTICLE, null));
    }

    /** A parameter is added with "?" or "&" as the URL needs, and only once. */
    @Test
    public void maybeAddParameterAddsOnce() {
        assertEquals(ARTICLE + "?plusSubscriber=1", Util.maybeAddParameter(ARTICLE, "plusSubscriber=1"));
        // The URL already has a query ("?a=b"), so the parameter is joined with "&" rather than a
        // second "?".
        assertEquals(ARTICLE + "?a=b&plusSubscriber=1", Util.maybeAddParameter(ARTICLE + "?a=b", "plusSubscriber=1"));
        // A URL that already carries the same parameter comes back unchanged, so calling this
        // twice cannot double it.
        assertEquals(ARTICLE + "?plusSubscriber=1", Util.maybeAddParameter(ARTICLE + "?plusSubscriber=1", "plusSubscriber=1"));
    }

    /** The e-paper app's package comes from the store link's id; other links give none. */
    @Test
    public void getPackageFromUrlReadsStoreId() {
        assertEquals("de.fenrevia.epaper", Util.getPackageFromUrl("https://play.google.com/store/apps/details?id=de.fenrevia.epaper"));
        // A store link without an "id" query parameter gives null, the same as an empty or null
        // URL.
        assertNull(Util.getPackageFromUrl("https://play.google.com/store/apps"));
        assertNull(Util.getPackageFromUrl(""));
        assertNull(Util.getPackageFromUrl(null));
    }

    /** Both base URLs are the host of the last content URL; without one both are empty. */
    @Test
    public void getBaseUrlsIsContentHost() {
        // Nothing is stored under "lastBaseUrl" yet, so both halves are empty strings rather than
        // null.
        assertEquals(new Pair<>("", ""), Util.getBaseUrls());

        // Stored synchronously so the next call reads it. Its path "/hao/structure" is dropped,
        // and only scheme, host and port are kept.
        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("lastBaseUrl", "http://localhost:8095/hao/structure");

        assertEquals(new Pair<>("http://localhost:8095", "http://localhost:8095"), Util.getBaseUrls());
    }

    /** Double slashes in the path become single ones; the scheme's own slashes stay. */
    @Test
    public void removeUnwantedDoubleSlashesKeepsScheme() {
        // Doubles in the middle and at the end both collapse, so "//hao/ressort//" becomes
        // "/hao/ressort/" and one trailing slash survives.
        assertEquals("http://localhost:8095/hao/ressort/", LayoutUtils.removeUnwantedDoubleSlashes("http://localhost:8095//hao/ressort//"));
        assertEquals("https://localhost:8096/auth/x", LayoutUtils.removeUnwantedDoubleSlashes("https://localhost:8096/auth//x"));
        // A URL without double slashes is returned equal.
        assertEquals(ARTICLE, LayoutUtils.removeUnwantedDoubleSlashes(ARTICLE));
    }
}
