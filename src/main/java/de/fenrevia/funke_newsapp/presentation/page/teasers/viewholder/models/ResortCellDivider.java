package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;

import java.util.List;

/**
 * Divider row between the cells of a ressort.
 */
public class ResortCellDivider extends BaseModel {

    /**
     * No article data applies to a divider, so these overrides return null or false.
     */
    @Override
    public List<ArticleMeta> getArticleMeta() {
        // Callers must handle null here.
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

    // view type of the divider
    @Override
    public int getViewType() {
        // Makes the adapter pick the divider holder for this row.
        return TeaserAdapter.TYPE_DIVIDER;
    }
}
