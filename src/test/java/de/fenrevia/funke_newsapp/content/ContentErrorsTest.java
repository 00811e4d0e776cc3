package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpServer;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.List;
/** The content's error paths: an unknown ressort, an HTML ressort page, an unreadable JSON page, an HTML error page, a search without hits. */
@RunWith(RobolectricTestRunner.class)
public class ContentErrorsTest {

    /** An unknown ressort id, which the backend answers with 404, fails the load and leaves nothing cached. */
    @Test
    public void unknownRessortFails() throws Exception {
        Reader.start();
        // Recording starts after startup, so only this load's requests are counted.
        BackendLog backend = BackendLog.record();

        // CLOUD_ONLY sends the load to the backend instead of answering from cache.
        failure(App.getComponent().getDataModule().getRessortUseCase().getResorts(DataSourceStrategy.CLOUD_ONLY, "unbekannt", false));

        // Matches the reply line up to the status, so only a 404 answer counts.
        assertEquals(1, backend.count("GET /hao/ressort/unbekannt/ HTTP/1.1 [404"));
        // A failed load leaves no cache entry behind.
        assertNull(cache().getCachedRessort("unbekannt", 300));
    }

    /** A ressort served as HTML is shown in the page's web view, with its URL as base, instead of the teaser list. */
    @Test
    public void htmlRessortShowsInWebView() throws Exception {
        MainActivity app = Reader.start().get();

        AppHost.tapText(Reader.screen(app), "Wetter");

        RessortFragment wetter = Reader.shownPage(app);
        WebView web = wetter.requireView().findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL page = Reader.await("weather page", () -> shadowOf(web).getLastLoadDataWithBaseURL());
        // The ressort URL is the base, so relative links in the page resolve against it.
        assertEquals("http://localhost:8095/hao/ressort/wetter/", page.baseUrl);
        assertTrue(page.data.contains("<h1>Wetter in Altbrück</h1>"));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The teaser list's refresh layout is hidden while the web page is shown.
        assertEquals(View.GONE, wetter.requireView().findViewById(R.id.ressort_refresh).getVisibility());
    }

    /** A teaser list drawn on a page that showed a web page shows the list again. */
    @Test
    public void teaserListAfterWebPageShows() throws Exception {
        MainActivity app = Reader.start().get();
        RessortFragment home = Reader.shownPage(app);
        Reader.teasers(home);
        // The home page's teaser model, drawn below on the weather page.
        RessortModel teasers = new ViewModelProvider(home).get(RessortViewModel.class).ressortModelLiveData.getValue();
        AppHost.tapText(Reader.screen(app), "Wetter");
        RessortFragment wetter = Reader.shownPage(app);
        WebView web = wetter.requireView().findViewById(R.id.web_view);
        Reader.await("weather page", () -> shadowOf(web).getLastLoadDataWithBaseURL());

        wetter.draw(teasers);

        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, wetter.requireView().findViewById(R.id.ressort_refresh).getVisibility());
    }

    /** A JSON answer that is no ressort page fails the load instead of giving an empty page, and is not cached. */
    @Test
    public void unreadableJsonPageFails() throws Exception {
        Reader.start();

        // The backend answers "search" under /hao with JSON that is not a ressort page.
        Throwable error = failure(App.getComponent().getDataModule().getRessortRepository()
                .fetchResort(DataSourceStrategy.CLOUD_ONLY, AppHost.BACKEND + "/hao", "search"));

        // The actual error is the failure message, so a wrong error type shows what came instead.
        assertTrue(String.valueOf(error), error instanceof JsonSyntaxException);
        assertNull(cache().getCachedRessort("search", 300));
    }

    /** A ressort page answered with an error status as HTML fails the load instead of never ending. */
    @Test
    public void htmlErrorPageFails() throws Exception {
        Reader.start();
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Length -1 sends the 503 status with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            Throwable error = failure(App.getComponent().getDataModule().getRessortRepository()
                    .fetchResort(DataSourceStrategy.CLOUD_ONLY, "http://localhost:" + server.getAddress().getPort(), "politik"));
            // The error carries the status, not a failure to parse the HTML.
            assertEquals("HTTP 503", error.getMessage());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    /** A search without hits shows "0 Treffer" and no teaser; an empty search box opens nothing. */
    @Test
    public void searchWithoutHitsShowsNone() throws Exception {
        MainActivity app = Reader.start().get();
        EditText box = Reader.openMenu(app).findViewById(R.id.drawer_text_input);
        // Search on an empty box, before any text is set.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives a result screen that should not come 500 ms to appear.
        AppHost.run(500);
        assertFalse(app.getTopFragment() instanceof SearchResultFragment);

        box.setText("Zeppelin");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = Reader.teasers(Reader.onTop(app, SearchResultFragment.class));
        // One row holding both texts; no teaser follows it.
        assertEquals(List.of("0 Treffer für", " \"Zeppelin\""), Reader.rowTexts(results));
    }

    private static RessortCacheController cache() {
        return App.getComponent().getDataModule().provideRessortCacheController();
    }

    /** Runs the load as the app does (its results come on the main thread) and gives its error. */
    private static Throwable failure(Single<List<Ressort>> load) {
        TestObserver<List<Ressort>> observer = load.test();
        AppHost.runUntil(() -> observer.errorCount() + observer.valueCount() > 0, 20000);
        observer.assertNoValues();
        return observer.errors().get(0);
    }
}
