package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the article pager (R.id.article_viewpager in fragment_article_pager). Its
 * ArticlePagerViewGroup.OnPageChangeListener is ViewPager's own interface.
 */
public class ArticlePagerViewGroup extends ViewPager {

    public ArticlePagerViewGroup(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so fragment_article_pager cannot be
     * inflated without it.
     */
    public ArticlePagerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
