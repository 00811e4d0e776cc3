package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bookmarks under "Meine Inhalte". One test in this class: BookmarksPresenter keeps the first
 * app's BookmarkService in a static field, which a second app in the same JVM would not share.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * rowWith matches a shown text exactly, so this must equal the teaser's title.
     */
    private static final String DEICH = "Deich im Süden wird um einen Meter erhöht";

    /** The pager's button adds a bookmark; "Gemerkt" lists and opens it; a second tap removes it. */
    @Test
    public void bookmarkIsAddedListedOpenedAndRemoved() throws Exception {
        MainActivity app = Reader.start().get();
        ArticlePagerFragment pager = Reader.openTeaser(app, DEICH);
        Reader.shownArticle(pager);

        // The pager's bookmark button; the icon below is read from the same pager.
        AppHost.click(app, R.id.btn_bookmark_article);

        assertEquals(R.drawable.icon_bookmark_filled, bookmarkIcon(pager));
        RecyclerView bookmarks = Reader.myContentList(app, "Gemerkt", R.id.recyclerView);
        // Tapping the bookmark opens the article in a new pager, checked below.
        Reader.tapRow(bookmarks, DEICH);
        ArticlePagerFragment reopened = Reader.onTop(app, ArticlePagerFragment.class);
        assertTrue(Reader.loadedUrl(Reader.shownArticle(reopened)).startsWith("http://localhost:8095/article/deich-sued.html"));
        assertEquals(R.drawable.icon_bookmark_filled, bookmarkIcon(reopened));

        // The second tap is on the reopened pager, showing the bookmark state survives reopening.
        AppHost.click(app, R.id.btn_bookmark_article);

        assertEquals(R.drawable.icon_bookmark, bookmarkIcon(reopened));
        // Only texts are read here; myContentList first leaves the pager by its back button.
        View emptied = Reader.myContentList(app, "Gemerkt", R.id.recyclerView);
        // Waits for the empty-state text; fails after 30 seconds.
        Reader.await("no bookmarks", () -> AppHost.findText(emptied, "Noch keine Artikel gemerkt"));
        assertFalse(AppHost.shownTexts(emptied).contains(DEICH));
    }

    /**
     * The resource id the icon's drawable was created from, so icons compare by resource, not by
     * pixels.
     */
    private static int bookmarkIcon(ArticlePagerFragment pager) {
        ImageView icon = pager.requireView().findViewById(R.id.iv_bookmark_article);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
