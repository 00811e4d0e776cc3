/*
 * A header row for a ressort block in the teaser list that only carries a fixed title. Its article
 * overrides return null or false, and its view type is the block-header constant.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;

import java.util.List;

public class ResortBlockHeaderCell extends BaseModel {

    public String getTitle() {
        return title;
    }

    private final String title;

    /**
     * The title is stored as given; a null title is accepted as is.
     */
    public ResortBlockHeaderCell(String title){
        this.title=title;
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

    // view type of the ressort block header
    @Override
    public int getViewType() {
        return TeaserAdapter.TYPE_BLOCK_HEADER;
    }
}
