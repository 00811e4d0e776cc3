/*
 * Each test starts the app with one remote-config entry added through AppHost.start's callback:
 * webview link rules, a my-region id, or excluded components. It then checks the effect. A link
 * tapped in an article opens a second, modal pager (with the paywall for a plus article), the
 * region ressort fetches only its "hao" edition, and a ressort with only excluded components shows
 * an empty, finished page. Checks read views, BackendLog's record of answered requests, shared
 * preferences, the ressort cache and RxJava errors.
 */
package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Content jobs that the remote config switches on: links in a modal, my region, excluded components. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguredContentTest {

    /**
     * Title of the teaser whose article the link tests open before tapping a link.
     */
    private static final String STADTRAT = "Stadtrat beschließt Haushalt für 2025";

    /** A tapped link to another article opens that article in a modal pager over the first. */
    @Test
    public void articleLinkOpensInModalPager() throws Exception {
        ArticlePagerFragment modal = tapLinkInArticle("http://localhost:8095/article/kommentar-verkehr.html");

        ArticleFragment linked = Reader.shownArticle(modal);
        assertTrue(Reader.loadedUrl(linked).startsWith("http://localhost:8095/article/kommentar-verkehr.html"));
        // A hidden paywall container means the linked article is shown without a paywall.
        assertEquals(View.GONE, linked.requireView().findViewById(R.id.paywall_container).getVisibility());
    }

    /** A tapped link to a plus article, without access, shows the paywall in the modal pager. */
    @Test
    public void plusArticleLinkWithoutAccessShowsPaywall() throws Exception {
        ArticlePagerFragment modal = tapLinkInArticle("http://localhost:8095/article/theater-premiere.html");

        ArticleFragment linked = Reader.shownArticle(modal);
        assertEquals(View.VISIBLE, linked.requireView().findViewById(R.id.paywall_container).getVisibility());
        // The paywall is shown twice over: its container is visible, and a PaywallFragment sits
        // among the article's child fragments.
        assertTrue(linked.getChildFragmentManager().getFragments().stream().anyMatch(PaywallFragment.class::isInstance));
    }

    private static ArticlePagerFragment tapLinkInArticle(String link) throws Exception {
        // Links under /article/ on the local server fit the first pattern, with target modal; "*"
        // fits any other URL, with target external.
        JsonArray rules = JsonParser.parseString("[{\"url\": \"http://localhost:8095/article/*\", \"target\": \"modal\"},"
                + " {\"url\": \"*\", \"target\": \"external\"}]").getAsJsonArray();
        MainActivity app = AppHost.start(config -> config.add("webviewLinkRules", rules), true).get();
        ArticlePagerFragment pager = Reader.openTeaser(app, STADTRAT);
        WebView page = Reader.shownArticle(pager).requireView().findViewById(R.id.article_web_view);

        // Calling the client directly stands for the tap; true means the app takes the link itself
        // instead of letting the web view load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap(link)));

        // The first pager is an ArticlePagerFragment as well, so the identity check makes await
        // wait for a second pager on top.
        return Reader.await("modal pager", () -> app.getTopFragment() instanceof ArticlePagerFragment && app.getTopFragment() != pager
                ? (ArticlePagerFragment) app.getTopFragment() : null);
    }

    /** A finger's tap on a link, as the web view reports it. */
    private static WebResourceRequest tap(String url) {
        // The request looks like a user's tap on a main-frame GET link: it has a gesture, no
        // redirect and no headers.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /** With a my-region ressort configured, its sub-ressorts are the local editions: the page loads the default one. */
    @Test
    public void myRegionRessortLoadsDefaultLocalEdition() throws Exception {
        // Recording starts before the app does, so every request from the start is counted.
        BackendLog backend = BackendLog.record();
        MainActivity app = AppHost.start(config -> config.addProperty("myRegionId", "region"), true).get();

        AppHost.tapText(Reader.screen(app), "Region");

        // Waits up to 20000 ms for the edition's request; the counts then prove one fetch of "hao"
        // and none of "region-nord".
        AppHost.runUntil(() -> backend.count("GET /hao/ressort/hao/ ") > 0, 20000);
        assertEquals(1, backend.count("GET /hao/ressort/hao/ "));
        assertEquals(0, backend.count("GET /hao/ressort/region-nord/ "));
        // The chosen edition is also stored in the preferences, under this key.
        assertEquals("hao", App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("de.ressort.selectionregion"));
    }

    /** A ressort whose components are all excluded gives an empty page, done loading, without an error; other pages still load. */
    @Test
    public void emptyRessortShowsNothingAndBreaksNothing() throws Exception {
        // On Wi-Fi the app preloads its ressorts, so "Sport" is cached before its tab is opened.
        Reader.onWifi();
        MainActivity app = AppHost.start(config -> config.add("excludedComponents",
                JsonParser.parseString("[\"TOPIC_BOX\", \"NEWSTICKER_BOX\"]")), true).get();
        Reader.teasers(Reader.shownPage(app));
        AppHost.runUntil(() -> App.getComponent().getDataModule().provideRessortCacheController().getCachedRessort("sport", 300) != null, 20000);
        // With TOPIC_BOX and NEWSTICKER_BOX excluded, the cached "Sport" ressort is an empty list
        // rather than null.
        assertTrue(App.getComponent().getDataModule().provideRessortCacheController().getCachedRessort("sport", 300).isEmpty());
        List<String> errors = new CopyOnWriteArrayList<>();
        // The handler is set after the preload, so only errors from opening the page are
        // collected.
        RxJavaPlugins.setErrorHandler(error -> {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            errors.add(trace.toString());
        });

        AppHost.tapText(Reader.screen(app), "Sport");
        AppHost.run(2000);

        RecyclerView sport = Reader.shownPage(app).requireView().findViewById(R.id.ressort_recyclerview);
        assertEquals(0, sport.getAdapter().getItemCount());
        // A hidden progress layout means loading has finished even though nothing came to show.
        assertEquals(View.GONE, Reader.shownPage(app).requireView().findViewById(R.id.progress_layout).getVisibility());
        assertFalse(errors.toString(), errors.stream().anyMatch(trace -> trace.contains("RessortViewModel")));
        AppHost.tapText(Reader.screen(app), "Kultur");
        // Another tab still loads and shows its teasers after the empty page.
        Reader.rowWith(Reader.teasers(Reader.shownPage(app)), "Köpfe der Kultur");
    }
}
