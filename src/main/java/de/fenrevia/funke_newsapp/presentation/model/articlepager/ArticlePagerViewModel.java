package de.fenrevia.funke_newsapp.presentation.model.articlepager;

import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;

import java.util.List;

/**
 * The pages of the article pager and the one to show first.
 */
public class ArticlePagerViewModel {
    public final List<ResortPager> resortPagerList;
    /**
     * The index into resortPagerList of the page shown first. It is not checked against the list's
     * size here.
     */
    public final int articlePosition;

    public ArticlePagerViewModel(List<ResortPager> resortPagerList, int articlePosition) {
        this.resortPagerList = resortPagerList;
        this.articlePosition = articlePosition;
    }
}
