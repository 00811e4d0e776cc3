package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

/**
 * One row of a teaser list; its view type, one of the TeaserAdapter TYPE_ constants, picks the
 * holder that shows it.
 */
public abstract class BaseModel {

    public abstract int getViewType();

    /**
     * Rows without articles, such as the divider, return null.
     */
    public abstract List<ArticleMeta> getArticleMeta();

    public abstract boolean isPlusArticle();

    public abstract ExtraTypes getExtraInformation();
}
