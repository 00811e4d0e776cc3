/*
 * Turns a list of bookmarked article cards into a teaser adapter, with one CellModel per card in
 * list order. When the list is empty, a single placeholder row takes their place.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark;

import android.content.Context;
import android.view.View;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragmentHelper {
    /**
     * Create empty cell if there are no bookmarks, else create cells for the bookmarks
     *
     * @param bookmarkedArticles
     * @param context
     * @return TeaserAdapter
     */
    public TeaserAdapter onBookmarksAvailable(List<ArticleCard> bookmarkedArticles, Context context, View.OnClickListener onTeaserClickListener) {
        ArrayList<BaseModel> items = new ArrayList<>();

        for (ArticleCard articleCard : bookmarkedArticles) {
            items.add(new CellModel(articleCard));
        }

        if (items.isEmpty()) {
            // no items available, add a placeholder item
            items.add(new NoBookmarksCellModel());
        }

        // The font size factor is recalculated on the new adapter before it is returned, so the
        // caller does not have to do it.
        TeaserAdapter recyclerViewAdapter = new TeaserAdapter(items, context, onTeaserClickListener);
        recyclerViewAdapter.recalculateArticleFontSizeFactor();
        return recyclerViewAdapter;
    }

    /**
     * Placeholder row that differs from a CellModel only in its view type, so TeaserAdapter can
     * tell it apart from article cells.
     */
    public static class NoBookmarksCellModel extends CellModel {
        @Override
        public int getViewType() {
            return TeaserAdapter.TYPE_NO_BOOKMARKS;
        }
    }
}
