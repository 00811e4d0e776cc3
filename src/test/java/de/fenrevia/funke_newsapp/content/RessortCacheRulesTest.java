package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockHeaderCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ressort cache (expiry, the preload on Wi-Fi and its renew flag) and the newest-first sorting. */
@RunWith(RobolectricTestRunner.class)
public class RessortCacheRulesTest {

    /** Preloaded ressorts are served within the caching time; once it has passed they are dropped for good. */
    @Test
    public void cachedRessortsExpireAfterCachingTime() {
        // A fresh controller, not the app's own, so no preload from an app start can put an entry
        // for this key.
        RessortCacheController cache = new RessortCacheController();
        List<Ressort> politik = List.of(new Ressort("politik", "Politik", "", "", new ArrayList<>(), false, "", ""));
        cache.add("politik", politik);

        // Within the allowed age the lookup hands back the very list that was added, not a copy.
        assertSame(politik, cache.getCachedRessort("politik", 300));

        // Polling with an allowance of 0 waits, for up to 2000 ms, until the entry counts as past
        // its time.
        AppHost.runUntil(() -> cache.getCachedRessort("politik", 0) == null, 2000);
        // Even a generous 3600 then finds nothing, so an expired entry is removed, not merely
        // skipped.
        assertNull(cache.getCachedRessort("politik", 3600));
    }

    /** On Wi-Fi the first load preloads every top-menu ressort once; a swipe to one then needs no request. */
    @Test
    public void firstLoadOnWifiPreloadsTopMenuOnce() throws Exception {
        Reader.onWifi();
        BackendLog backend = BackendLog.record();
        MainActivity app = Reader.start().get();
        List<String> pages = List.of("politik/", "sport/", "kultur/", "region-nord/", "wetter/");
        // The trailing space ends the path, so a request for a deeper path under a ressort is not
        // counted for that ressort.
        AppHost.runUntil(() -> pages.stream().allMatch(page -> backend.count("GET /hao/ressort/" + page + " ") > 0), 20000);

        AppHost.tapText(Reader.screen(app), "Politik");
        Reader.rowWith(Reader.teasers(Reader.shownPage(app)), "Politik in Altbrück");

        // Exactly one request per page: the tap on Politik must be served from the preload, and
        // the preload must not run twice.
        for (String page : pages) {
            assertEquals(page, 1, backend.count("GET /hao/ressort/" + page + " "));
        }
        // A finished preload clears the renew flag; while it is set, a later load would preload
        // again.
        assertFalse(App.getComponent().getDataModule().provideRessortCacheController().isShouldRenewCache());
    }

    /** The two threads of a renewal on Wi-Fi end once its preloads are under way, so renewals leave no threads behind. */
    @Test
    public void renewalLeavesNoThreads() throws Exception {
        Reader.onWifi();
        Reader.start();
        RessortCacheController cache = App.getComponent().getDataModule().provideRessortCacheController();
        // Waits for the start-up preload to finish and then one more second, so the baseline holds
        // no threads that are still ending.
        AppHost.runUntil(() -> !cache.isShouldRenewCache(), 20000);
        AppHost.run(1000);
        long before = poolThreads();

        cache.setShouldRenewCache(true);
        // Subscribing through test() starts the load that, with the flag set, renews the cache.
        App.getComponent().getDataModule().getRessortUseCase().getResorts(DataSourceStrategy.CLOUD_ONLY, "politik", false).test();
        AppHost.runUntil(() -> !cache.isShouldRenewCache(), 20000);
        AppHost.run(1000);

        // runUntil reports whether the condition held in time; more threads than the baseline
        // means the renewal left threads behind.
        assertTrue(AppHost.runUntil(() -> poolThreads() <= before, 5000));
    }

    /** Article cards sort newest first, in the backend's epoch seconds as in ISO 8601; unreadable dates keep their place. */
    @Test
    public void articleComparatorSortsNewestFirst() {
        // The order of the epoch seconds is 1733740200 < 1733835600 < 1733984100, so the expected
        // result is the reverse of that order.
        List<ArticleCard> cards = new ArrayList<>(List.of(card("alt", "1733740200"), card("neu", "1733984100"), card("mitte", "1733835600")));
        cards.sort(new ArticleComparator());
        assertEquals(List.of("neu", "mitte", "alt"), titles(cards));

        List<ArticleCard> iso = new ArrayList<>(List.of(card("alt", "2024-12-09T12:00:00+01:00"), card("neu", "2024-12-12T07:15:00+01:00"),
                card("mitte", "2024-12-10T08:00:00+01:00")));
        iso.sort(new ArticleComparator());
        assertEquals(List.of("neu", "mitte", "alt"), titles(iso));

        // The text "null" cannot be read as a date, so the comparator returns 0 and a stable sort
        // leaves both cards where they were.
        assertEquals(0, new ArticleComparator().compare(card("a", "null"), card("b", "1733984100")));
    }

    /** Teaser cells sort newest first; cells without a card come before them. */
    @Test
    public void ressortComparatorSortsCellsNewestFirst() {
        List<BaseModel> cells = new ArrayList<>(List.of(new CellModel(card("alt", "1733740200")), new CellModel(card("neu", "1733984100"))));
        cells.sort(new RessortComparator());
        assertEquals("neu", ((CellModel) cells.get(0)).getCard().title);

        // A cell without a card compares below a card cell (-1), so headers sort ahead of the
        // teasers.
        assertEquals(-1, new RessortComparator().compare(new ResortBlockHeaderCell("Sport"), cells.get(0)));
    }

    /** Among cells without a card and cards without a readable date, the dated cards still sort newest first. */
    @Test
    public void ressortComparatorOrdersMixedCellsConsistently() {
        BaseModel header = new ResortBlockHeaderCell("Sport");
        BaseModel undated = new CellModel(card("ohne", "null"));
        BaseModel alt = new CellModel(card("alt", "1733740200"));
        BaseModel neu = new CellModel(card("neu", "1733984100"));
        List<BaseModel> cells = new ArrayList<>(List.of(alt, header, undated, neu));

        cells.sort(new RessortComparator());

        // The header comes first and the undated card last, even though the undated card compares
        // as 0 against dated ones under ArticleComparator.
        assertEquals(List.of(header, neu, alt, undated), cells);
    }

    /** The live threads of plain executor pools, which a renewal's pool is. */
    private static long poolThreads() {
        // Executors' default thread factory names its threads "pool-N-thread-M".
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("pool-")).count();
    }

    /**
     * Only the title and the publish date vary; every other field is empty or null.
     */
    private static ArticleCard card(String title, String publishDate) {
        return new ArticleCard(null, "", title, "", "", "", publishDate, "", "/article/" + title + ".html", "", "", false, "", "", 2,
                new ArrayList<>(), null, "", "", 0, "", "", null, null);
    }

    private static List<String> titles(List<ArticleCard> cards) {
        List<String> titles = new ArrayList<>();
        cards.forEach(card -> titles.add(card.title));
        return titles;
    }
}
