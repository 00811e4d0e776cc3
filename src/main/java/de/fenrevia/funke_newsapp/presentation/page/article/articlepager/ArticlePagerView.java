/*
 * Operations the article pager presenter calls on its screen: drawing a page list, closing,
 * sharing, changing the font, bookmark feedback and errors, showing and closing the tooltip, and
 * updating the article counter.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

interface ArticlePagerView extends PresenterView {

    void draw(ArticlePagerViewModel viewModel);

    void close();

    void shareArticleUrl(int articlePosition);

    void shareUrl(String articleUrl);

    void showError();

    void changeFontForArticle(int articlePosition);

    void bookmarkArticle();

    void showToolTip();

    void closeTooltip();

    void updateArticleCounter(int articleIndex);

    void onBookmarkMaxSizeReachedError(String message);

    void reloadBookmarkStatus();

    /**
     * The added flag is the new bookmark state; the presenter sets showMessage true only after a
     * user toggle.
     */
    void onBookmarkStatusChanged(boolean added, boolean showMessage);
}
