/*
 * A footer row for a ressort block in the teaser list that only carries the Ressort passed to it.
 * The article-related overrides return null or false, and its view type is the block-footer
 * constant.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;

import java.util.List;

public class ResortBlockFooterCell extends BaseModel {

    public Ressort getRessort() {
        return ressort;
    }

    /**
     * Final: each footer stays bound to the ressort it was created with.
     */
    private final Ressort ressort;

    public ResortBlockFooterCell(Ressort ressort){
        this.ressort=ressort;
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

    // view type of the ressort block footer
    @Override
    public int getViewType() {
        return TeaserAdapter.TYPE_BLOCK_FOOTER;
    }
}
