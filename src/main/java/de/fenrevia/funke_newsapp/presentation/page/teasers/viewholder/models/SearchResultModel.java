/*
 * A teaser-list row showing a search term together with its result count. Both values are fixed at
 * construction, the article overrides return null or false, and the adapter receives the
 * search-selector view type for it.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;

import java.util.List;

public class SearchResultModel extends BaseModel {

    private final String searchTerm;
    /**
     * Stored unchecked, so a zero or negative count is passed to the view as given.
     */
    private final int searchCount;

    public SearchResultModel(String searchTerm, int searchCount) {
        this.searchTerm = searchTerm;
        this.searchCount = searchCount;
    }

    public int getSearchResultCount() {
        return searchCount;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return null;
    }

    @Override
    public boolean isPlusArticle() {
        return false;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return null;
    }

    // view type of the search result count cell
    @Override
    public int getViewType() {
        return TeaserAdapter.TYPE_SEARCH_SELECTOR;
    }
}
