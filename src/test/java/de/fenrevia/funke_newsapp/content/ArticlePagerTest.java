package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading articles in the pager, the read history and the article font size. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagerTest {

    private static final String DEICH = "Deich im Süden wird um einen Meter erhöht";

    /** A teaser tap opens the pager at that article; a swipe shows the next one. */
    @Test
    public void teaserOpensPagerAtArticleAndSwipeShowsNext() throws Exception {
        MainActivity app = Reader.start().get();

        ArticlePagerFragment pager = Reader.openTeaser(app, DEICH);

        ArticleFragment deich = Reader.shownArticle(pager);
        assertTrue(Reader.loadedUrl(deich).startsWith("http://localhost:8095/article/deich-sued.html"));
        TextView counter = pager.requireView().findViewById(R.id.article_counter);
        assertTrue(counter.getText().toString().startsWith("3 / "));

        Reader.swipeLeft(pager.requireView().findViewById(R.id.article_viewpager));

        ArticleFragment next = Reader.await("next article", () -> Reader.shownArticle(pager) == deich ? null : Reader.shownArticle(pager));
        assertTrue(Reader.loadedUrl(next).startsWith("http://localhost:8095/article/sv-derby.html"));
        assertTrue(counter.getText().toString().startsWith("4 / "));
    }

    /** An opened article appears under "Gelesen". */
    @Test
    public void openedArticleIsListedAsRead() throws Exception {
        MainActivity app = Reader.start().get();
        Reader.shownArticle(Reader.openTeaser(app, DEICH));

        Reader.rowWith(Reader.myContentList(app, "Gelesen", R.id.readArticlesRecyclerView), DEICH);
    }

    /** The font sheet stores the size; the article gets its cookie and script call, the list its factor. */
    @Test
    public void fontSizeFollowsInArticleAndList() throws Exception {
        MainActivity app = Reader.start().get();
        RecyclerView list = Reader.teasers(Reader.shownPage(app));
        float listSize = AppHost.findText(Reader.rowWith(list, DEICH).itemView, DEICH).getTextSize();
        ArticlePagerFragment pager = Reader.openTeaser(app, DEICH);
        ArticleFragment article = Reader.shownArticle(pager);

        AppHost.click(app, R.id.font_change_click_area);
        Reader.onTop(app, ArticleFontManageFragment.class);
        AppHost.click(app, R.id.article_font_large);
        AppHost.click(app, R.id.article_font_save);

        Reader.onTop(app, ArticlePagerFragment.class);
        assertEquals(3L, App.getComponent().getDataModule().getSharedPreferencesModule().getLongSynchronously("key_article_font_size", -1L));
        WebView web = article.requireView().findViewById(R.id.article_web_view);
        assertEquals("typeof fontSizeChanged == 'function'", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(CookieManager.getInstance().getCookie("http://localhost:8095/article/deich-sued.html").contains("pp_fs=3"));

        AppHost.click(app, R.id.back_click_area);
        Reader.onTop(app, MainFragment.class);
        AppHost.run(500);
        float largeSize = AppHost.findText(Reader.rowWith(list, DEICH).itemView, DEICH).getTextSize();
        assertEquals(listSize * 1.2f, largeSize, 0.5f);
    }
}
