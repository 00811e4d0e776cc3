/*
 * The tests run the app under Robolectric and read articles through a pager opened from a teaser
 * on the shown ressort page. They then check the pager, the "Gelesen" list, a search left early,
 * or the font size. Reader's await, onTop and rowWith poll the main looper until a view or
 * fragment appears, so each assertion runs only once that state is reached. recreateView rebuilds
 * a fragment's view while the same fragment instance lives on.
 */
package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Reading articles in the pager, the read history and the article font size. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagerTest {

    /**
     * Rows are found by their exact shown text, so this title must match the teaser's text
     * character for character.
     */
    private static final String DEICH = "Deich im Süden wird um einen Meter erhöht";

    /** A teaser tap opens the pager at that article; a swipe shows the next one. */
    @Test
    public void teaserOpensPagerAtArticleAndSwipeShowsNext() throws Exception {
        MainActivity app = Reader.start().get();

        ArticlePagerFragment pager = Reader.openTeaser(app, DEICH);

        ArticleFragment deich = Reader.shownArticle(pager);
        assertTrue(Reader.loadedUrl(deich).startsWith("http://localhost:8095/article/deich-sued.html"));
        TextView counter = pager.requireView().findViewById(R.id.article_counter);
        // The counter reads position over total, and the Deich teaser must be the third article;
        // only the prefix is checked, so the total can vary.
        assertTrue(counter.getText().toString().startsWith("3 / "));

        // The touch events go to the view pager itself, and Reader runs frames afterwards so the
        // page settles.
        Reader.swipeLeft(pager.requireView().findViewById(R.id.article_viewpager));

        // Returning null while the resumed article is still the Deich one keeps await polling
        // until another page is resumed, up to Reader's timeout.
        ArticleFragment next = Reader.await("next article", () -> Reader.shownArticle(pager) == deich ? null : Reader.shownArticle(pager));
        assertTrue(Reader.loadedUrl(next).startsWith("http://localhost:8095/article/sv-derby.html"));
        // Together with the sv-derby URL, "4 / " shows that the pager moved on by exactly one
        // position.
        assertTrue(counter.getText().toString().startsWith("4 / "));
    }

    /** An opened article appears under "Gelesen". */
    @Test
    public void openedArticleIsListedAsRead() throws Exception {
        MainActivity app = Reader.start().get();
        // Waiting for the shown article makes sure the article page is resumed and has asked for
        // its URL before myContentList closes the pager.
        Reader.shownArticle(Reader.openTeaser(app, DEICH));

        // rowWith throws an AssertionError if no row shows the title before its timeout, so this
        // line is the assertion.
        Reader.rowWith(Reader.myContentList(app, "Gelesen", R.id.readArticlesRecyclerView), DEICH);
    }

    /** Views made anew while their screens live on, as on a return from the back stack, show their content again. */
    @Test
    public void recreatedViewsShowTheirContentAgain() throws Exception {
        MainActivity app = Reader.start().get();
        ArticlePagerFragment pager = Reader.openTeaser(app, DEICH);
        Reader.shownArticle(pager);

        recreateView(pager);

        assertTrue(Reader.loadedUrl(Reader.shownArticle(pager)).startsWith("http://localhost:8095/article/deich-sued.html"));
        // findFragment walks up from the row's view to the fragment that owns it, which is the
        // read-list screen to rebuild next.
        Fragment read = FragmentManager.findFragment(Reader.rowWith(Reader.myContentList(app, "Gelesen", R.id.readArticlesRecyclerView), DEICH).itemView);
        recreateView(read);
        RecyclerView list = read.requireView().findViewById(R.id.readArticlesRecyclerView);
        // The rebuilt list must get an adapter within 5000 ms; runUntil's result is what gets
        // asserted.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null, 5000));
    }

    /** A pager opened from search and left before the search answers does not crash on its late answer. */
    @Test
    public void searchPagerLeftBeforeItsAnswerStaysClosed() throws Exception {
        MainActivity app = Reader.start().get();
        List<String> errors = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver to a subscriber land here as stack traces instead of
        // reaching the thread's uncaught handler.
        RxJavaPlugins.setErrorHandler(error -> errors.add(Log.getStackTraceString(error)));
        EditText box = Reader.openMenu(app).findViewById(R.id.drawer_text_input);
        box.setText("Deich");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultFragment results = Reader.onTop(app, SearchResultFragment.class);

        Reader.rowWith(Reader.teasers(results), DEICH).itemView.performClick();
        // Each transaction runs at once, so the pager is opened and closed again before the search
        // answer for it can arrive.
        app.getSupportFragmentManager().executePendingTransactions();
        app.onBackPressed();
        app.getSupportFragmentManager().executePendingTransactions();
        // These 2000 ms give a late answer time to come in after the pager is gone.
        AppHost.run(2000);

        assertTrue(app.getTopFragment() instanceof SearchResultFragment);
        assertFalse(errors.toString(), errors.stream().anyMatch(trace -> trace.contains("ArticlePagerPresenter")));
    }

    /** The font sheet stores the size; the article gets its cookie and script call, the list its factor. */
    @Test
    public void fontSizeFollowsInArticleAndList() throws Exception {
        MainActivity app = Reader.start().get();
        RecyclerView list = Reader.teasers(Reader.shownPage(app));
        // The list title's size in pixels before any change; it is the base for the factor checked
        // at the end.
        float listSize = AppHost.findText(Reader.rowWith(list, DEICH).itemView, DEICH).getTextSize();
        ArticlePagerFragment pager = Reader.openTeaser(app, DEICH);
        ArticleFragment article = Reader.shownArticle(pager);

        AppHost.click(app, R.id.font_change_click_area);
        Reader.onTop(app, ArticleFontManageFragment.class);
        AppHost.click(app, R.id.article_font_large);
        AppHost.click(app, R.id.article_font_save);

        Reader.onTop(app, ArticlePagerFragment.class);
        // With -1 as the default, a missing key fails the check just as a wrong value does.
        assertEquals(3L, App.getComponent().getDataModule().getSharedPreferencesModule().getLongSynchronously("key_article_font_size", -1L));
        WebView web = article.requireView().findViewById(R.id.article_web_view);
        // The shadow keeps only the last evaluated script, so this string must be the last script
        // the article ran after saving.
        assertEquals("typeof fontSizeChanged == 'function'", shadowOf(web).getLastEvaluatedJavascript());
        // The article's cookie carries the same value, 3, as the stored preference.
        assertTrue(CookieManager.getInstance().getCookie("http://localhost:8095/article/deich-sued.html").contains("pp_fs=3"));

        AppHost.click(app, R.id.back_click_area);
        Reader.onTop(app, MainFragment.class);
        AppHost.run(500);
        float largeSize = AppHost.findText(Reader.rowWith(list, DEICH).itemView, DEICH).getTextSize();
        // The list text must grow by a factor of 1.2, within 0.5 px; for example, 16 px becomes
        // 19.2 px.
        assertEquals(listSize * 1.2f, largeSize, 0.5f);
    }

    /** Detaches and attaches the screen: its view is destroyed and made anew, the screen lives on. */
    private static void recreateView(Fragment screen) {
        // commitNow runs each step right away, and detaching first destroys the view, so the
        // attach after it must create a new one.
        screen.getParentFragmentManager().beginTransaction().detach(screen).commitNow();
        screen.getParentFragmentManager().beginTransaction().attach(screen).commitNow();
    }
}
